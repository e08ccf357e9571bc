/*
 * Tests the evaluation-task save validator. The schedule helper stores a proposal whose three
 * items are, in order, ordinary, extra-add and extra-sub. The tests score these in row fields
 * item0, item1 and item2, and in the three comma-separated parts of detailscore_tag, where null
 * marks an unscored item. Tasks stay unsaved; as the first test shows, the validator both reports
 * messages and writes a zero tag into rows that had none.
 */
package kd.tmc.tmbrm.business.validate.evaluation;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.StoreTestCase;

public class EvaluationTaskSaveValidatorTest extends StoreTestCase {

    private DynamicObject schedule(boolean evalByCountry) {
        DynamicObject proposal = saved("tmbrm_evaluateproposal", "entryentity", rows(
                record("entry", "item", saved("tmbrm_evaluationitem", "extraaddorsub", "normal")),
                record("entry", "item", saved("tmbrm_evaluationitem", "extraaddorsub", "extraadd")),
                record("entry", "item", saved("tmbrm_evaluationitem", "extraaddorsub", "extrasub"))));
        return saved("tmbrm_eval_schedule", "evalproposal", proposal, "evalbycountry", evalByCountry);
    }

    private static DynamicObject bank(String name) {
        return saved("bd_bankcgsetting", "name", name);
    }

    private static DynamicObject task(DynamicObject schedule, DynamicObject... rows) {
        return record("tmbrm_evalute_task", "schedule", schedule, "entryentity", rows(rows));
    }

    @Test
    public void validTaskPassesAndGetsZeroScoresForBlankTags() {
        DynamicObject task = task(schedule(false),
                record("entry", "finorg", bank("甲银行"), "item0", new BigDecimal("5"), "detailscore_tag", "5,0,0"),
                record("entry", "finorg", bank("乙银行"), "item1", new BigDecimal("2"), "plusinfo", "新增合作"));
        assertEquals(Collections.emptyList(), validate(new EvaluationTaskSaveValidator(), task));
        assertEquals("5,0,0", task.getDynamicObjectCollection("entryentity").get(0).getString("detailscore_tag"));
        // The blank tag becomes 0,0,0 even though item1 is 2, so the tag is filled with zeros
        // rather than worked out from the item fields; plusinfo serves as the extra-add
        // explanation, so this row passes.
        assertEquals("0,0,0", task.getDynamicObjectCollection("entryentity").get(1).getString("detailscore_tag"));
    }

    @Test
    public void taskWithoutScheduleOrProposalIsSkipped() {
        DynamicObject row = record("entry", "finorg", bank("甲银行"));
        // The same row object appears twice and would be a duplicate, yet with no proposal or no
        // schedule nothing is reported and the tag stays unset.
        DynamicObject noProposal = task(saved("tmbrm_eval_schedule"), row, row);
        DynamicObject noSchedule = record("tmbrm_evalute_task", "schedule", null, "entryentity", rows(row, row));
        assertEquals(Collections.emptyList(), validate(new EvaluationTaskSaveValidator(), noProposal, noSchedule));
        assertEquals(null, row.get("detailscore_tag"));
    }

    @Test
    public void duplicateRowsNameOrgAndCountryOnlyWhenEvaluatedByCountry() {
        DynamicObject bank = bank("甲银行");
        DynamicObject country = saved("bd_country", "name", "中国");
        assertEquals(Collections.singletonList("金融机构“甲银行”对应“国家地区”字段数据“中国”存在重复，请重新选择。"),
                validate(new EvaluationTaskSaveValidator(), task(schedule(true),
                        record("entry", "finorg", bank, "country", country),
                        record("entry", "finorg", bank, "country", country))));
        // Without country evaluation only the institution counts: rows 1 and 3 repeat it and give
        // one message.
        assertEquals(Collections.singletonList("金融机构“甲银行”值重复，请重新选择。"),
                validate(new EvaluationTaskSaveValidator(), task(schedule(false),
                        record("entry", "finorg", bank), record("entry", "finorg", bank("乙银行")), record("entry", "finorg", bank))));
    }

    @Test
    public void rowsThatScoreNoOrdinaryItemAreReportedTogether() {
        // Only 甲 leaves its ordinary item, the first tag part, null. 丙 has no tag, which becomes
        // zeros, and 乙 scores 4, so one message names only 甲.
        List<String> messages = validate(new EvaluationTaskSaveValidator(), task(schedule(false),
                record("entry", "finorg", bank("丙银行")),
                record("entry", "finorg", bank("甲银行"), "detailscore_tag", "null,3,null"),
                record("entry", "finorg", bank("乙银行"), "detailscore_tag", "4,null,null")));
        assertEquals(Collections.singletonList("不允许对某一个金融机构（甲银行）的所有非“额外加减分项目”的评价项目都不评价，请调整。"), messages);
    }

    @Test
    public void extraScoresNeedAnExplanationOncePerRow() {
        // Row 1 has a nonzero extra-add score with no explanation. Row 2 has an extra-sub score of
        // -1 and an item1 of zero, so it gives only the sub message. Row 3 scores zero and passes;
        // messages count rows from 1.
        List<String> messages = validate(new EvaluationTaskSaveValidator(), task(schedule(false),
                record("entry", "finorg", bank("甲银行"), "item1", new BigDecimal("2")),
                record("entry", "finorg", bank("乙银行"), "item2", new BigDecimal("-1"), "item1", BigDecimal.ZERO),
                record("entry", "finorg", bank("丙银行"), "item2", BigDecimal.ZERO)));
        assertEquals(Arrays.asList(
                "第1行，金融机构“甲银行”：属性为额外加分项目的评价项目的评分大于0时，必须填写额外加分说明。",
                "第2行，金融机构“乙银行”：属性为额外减分项目的评价项目的评分大于0时，必须填写额外减分说明。"), messages);
    }
}
