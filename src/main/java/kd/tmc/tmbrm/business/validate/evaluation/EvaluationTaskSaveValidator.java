/*
 * Checks an evaluation task before it is saved and fills in defaults. For each task whose schedule
 * references an evaluation proposal, validate rejects duplicate financial organization rows, rows
 * that leave every ordinary item unscored, and rows with a nonzero extra add or subtract score but
 * no explanation. It then writes a zero score string into rows whose detail tag is blank. Score
 * columns item0 to item49 on each row line up by position with the proposal's item entries, so
 * getConditionIndex returns positions that checkRowTip turns into field names. checkNoEva runs
 * before the defaults are filled, so it sees blank tags as they were saved.
 */
package kd.tmc.tmbrm.business.validate.evaluation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class EvaluationTaskSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("schedule");
        selector.add("schedule.evalproposal");
        selector.add("entryentity");
        selector.add("entryentity.finorg");
        //评价项目评分字段，item0-item49
        selector.addAll(IntStream.range(0, 50).boxed().map(t -> "entryentity.item" + t)
                .collect(Collectors.toList()));
        selector.add("entryentity.plusinfo");
        selector.add("entryentity.minusinfo");
        // detailscore_tag holds one comma-separated score per proposal item. checkNoEva reads it,
        // and validate may overwrite it.
        selector.add("entryentity.detailscore_tag");
        selector.add("entryentity.country");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            //评价任务
            DynamicObject taskEntity = extendedData.getDataEntity();
            if (taskEntity.containsProperty("schedule")) {
                DynamicObject schedule = taskEntity.getDynamicObject("schedule");
                // Tasks without a schedule, or whose schedule has no evalproposal property, are
                // skipped entirely, so none of the checks or defaults apply to them.
                if (EmptyUtil.isEmpty(schedule) || !schedule.containsProperty("evalproposal")) {
                    continue;
                }

                //评价明细分录
                DynamicObjectCollection rowList = taskEntity.getDynamicObjectCollection("entryentity");
                //判重校验
                checkItems(extendedData, schedule, rowList);

                //评价项目
                DynamicObject proposal = taskEntity.getDynamicObject("schedule.evalproposal");
                // The proposal is reloaded from cache by pk to read its item entries, whose order
                // defines the score column positions.
                proposal = TmcDataServiceHelper.loadSingleFromCache(proposal.getPkValue(), "tmbrm_evaluateproposal");
                DynamicObjectCollection itemList = proposal.getDynamicObjectCollection("entryentity");

                //是否允许完全不评
                checkNoEva(extendedData, rowList, itemList);

                Object[] itemIds = itemList.stream().map(t -> t.getDynamicObject("item").getPkValue())
                        .toArray();
                // Items are loaded in one batch keyed by pk, so getConditionIndex can read
                // extraaddorsub on the full item.
                Map<Object, DynamicObject> itemMap = TmcDataServiceHelper.loadFromCache(itemIds,
                        "tmbrm_evaluationitem");

                //获取额外加分项列表
                List<Integer> plusList = getConditionIndex(itemList, itemMap,
                        t -> "extraadd".equals(t.getString("extraaddorsub")));

                //获取额外减分项列表
                List<Integer> minusList = getConditionIndex(itemList, itemMap,
                        t -> "extrasub".equals(t.getString("extraaddorsub")));

                //额外加/减分项评分大于0时须填写说明
                checkRowTip(rowList, plusList, "plusinfo", extendedData,
                        ResManager.loadKDString("第%1$s行，金融机构“%2$s”：属性为额外加分项目的评价项目的评分大于0时，必须填写额外加分说明。", "EvaluationTaskSaveValidator_0",
                                "tmc-tmbrm-business", new Object[0]));
                checkRowTip(rowList, minusList, "minusinfo", extendedData,
                        ResManager.loadKDString("第%1$s行，金融机构“%2$s”：属性为额外减分项目的评价项目的评分大于0时，必须填写额外减分说明。", "EvaluationTaskSaveValidator_1",
                                "tmc-tmbrm-business", new Object[0]));

                //默认值字符串
                String defaultZero = StringUtils.join(itemList.stream().map(t -> "0").collect(Collectors.toList()), ",");
                //处理空值
                for (DynamicObject row : rowList) {
                    if (EmptyUtil.isBlank(row.getString("detailscore_tag"))) {
                        row.set("detailscore_tag", defaultZero);
                    }
                }
            }
        }
    }

    /**
     * Reports any pair of financial organization and country that occurs on more than one row. A
     * missing organization or country counts as id 0, so two rows that both lack a country share a
     * key.
     */
    private void checkItems(ExtendedDataEntity extendedData, DynamicObject schedule,
                            DynamicObjectCollection rowList) {

        Map<Long, String> finOrgNameMap = new HashMap<>();
        Map<Long, String> countryNameMap = new HashMap<>();
        Map<String, Integer> countMap = new HashMap<>();
        int count = 1;
        for (DynamicObject row : rowList) {
            long finOrgId = 0L;
            long countryId = 0L;
            DynamicObject finorg = row.getDynamicObject("finorg");
            DynamicObject country = row.getDynamicObject("country");
            if (EmptyUtil.isNoEmpty(finorg)) {
                finOrgId = finorg.getLong("id");
                finOrgNameMap.put(finOrgId, finorg.getLocaleString("name").getLocaleValue());
            }
            if (EmptyUtil.isNoEmpty(country)) {
                countryId = country.getLong("id");
                countryNameMap.put(countryId, country.getLocaleString("name").getLocaleValue());
            }

            // Example: organization 101 with no country gives the key "101#0".
            String key = finOrgId + "#" + countryId;


            // A repeated key always stores at least 2, because count is at least 1 beforehand. For
            // example, rows A, B, A store A=1, then B=1, then A=2.
            if (countMap.containsKey(key)) {
                count = count + 1;
                countMap.put(key, count);
            } else {
                count = 1;
                countMap.put(key, count);
            }
        }

        boolean evalByCountry = schedule.getBoolean("evalbycountry");
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            if (entry.getValue() > 1) {
                String[] key = entry.getKey().split("#");
                long finOrgId = Long.parseLong(key[0]);
                long countryId = Long.parseLong(key[1]);
                // With evalbycountry, the message names both the organization and the country.
                // Otherwise it names only the organization, although the key still includes the
                // country.
                if (evalByCountry) {
                    addErrorMessage(extendedData, String.format(ResManager.loadKDString(
                                    "金融机构“%1$s”对应“国家地区”字段数据“%2$s”存在重复，请重新选择。", "EvaluationTaskSaveValidator_2",
                                    "tmc-tmbrm-business", new Object[0]),
                            finOrgNameMap.get(finOrgId), countryNameMap.get(countryId)));
                } else {
                    addErrorMessage(extendedData, ResManager.loadKDString(
                            "金融机构“%s”值重复，请重新选择。", "EvaluationTaskSaveValidator_3",
                            "tmc-tmbrm-business", new Object[]{finOrgNameMap.get(finOrgId)}));
                }
            }
        }
    }

    /**
     * 获取满足条件的评价项目对应的序号
     */
    private List<Integer> getConditionIndex(DynamicObjectCollection itemList,
                                            Map<Object, DynamicObject> itemMap,
                                            Predicate<DynamicObject> preFun) {
        // Position i in itemList is paired with the cached item that has the same pk, so the
        // returned indexes map to row fields item0, item1 and so on. For example, a normal,
        // extraadd, normal list gives [1] for the add predicate.
        int len = itemList.size();
        List<Integer> resList = new ArrayList<>(len);
        DynamicObject object;
        for (int i = 0; i < len; i++) {
            object = itemList.get(i).getDynamicObject("item");
            object = itemMap.get(object.getPkValue());
            if (preFun.test(object)) {
                resList.add(i);
            }
        }
        return resList;
    }

    /**
     * 按行设置提示信息
     */
    private void checkRowTip(DynamicObjectCollection rowList, List<Integer> idxList,
                             String infoField, ExtendedDataEntity extendedData, String tip) {
        // With no extra items of this kind, there is nothing to require.
        if (EmptyUtil.isEmpty(idxList)) {
            return;
        }

        for (int i = 0; i < rowList.size(); i++) {
            DynamicObject row = rowList.get(i);
            String info = row.getString(infoField);
            // Rows that already have an explanation pass, whatever their scores.
            if (EmptyUtil.isNotBlank(info)) {
                continue;
            }
            // Any non-null score different from zero triggers the message, negative values
            // included. For example, item1 = 2 with a blank plusinfo reports row number i+1 with
            // the organization name.
            for (Integer idx : idxList) {
                //额外加/减分分项评分大于0
                if (EmptyUtil.isNoEmpty(row.getBigDecimal("item" + idx))
                        && row.getBigDecimal("item" + idx).compareTo(BigDecimal.ZERO) != 0) {
                    addErrorMessage(extendedData, String.format(tip, i + 1,
                            row.getLocaleString("finorg.name").getLocaleValue()));
                    // The break keeps it to one message per row, even when several extra items are
                    // scored.
                    break;
                }
            }
        }
    }

    /**
     * Finds rows where every non-extra item in detailscore_tag is the literal text "null", and
     * reports all such organizations together in one message.
     */
    private void checkNoEva(ExtendedDataEntity extendedData, DynamicObjectCollection rowList,
                            DynamicObjectCollection itemList) {
        if (EmptyUtil.isNoEmpty(rowList)) {
            Set<String> noEvaSet = new HashSet<>(rowList.size());
            DynamicObject item;
            for (DynamicObject row : rowList) {
                String detail = row.getString("detailscore_tag");
                if (EmptyUtil.isBlank(detail)) {
                    // A blank tag is skipped here, and the rows after it are still checked.
                    // Blanks are replaced with zeros only after this method returns.
                    continue;
                }
                String[] items = detail.split(",");
                boolean noEva = true;
                for (int i = 0; i < items.length; i++) {
                    // Positions in the tag follow the proposal's item order. Here extraaddorsub is
                    // read from the proposal entry's own item reference, not from the cached copy.
                    item = itemList.get(i);
                    if (!"extraadd".equals(item.getDynamicObject("item").getString("extraaddorsub"))
                            && !"extrasub".equals(item.getDynamicObject("item").getString("extraaddorsub"))) {
                        // Example: with items normal, extraadd, the tag "null,5" counts as not
                        // evaluated and is reported, while "3,null" is not.
                        if (!"null".equals(items[i])) {
                            noEva = false;
                            break;
                        }
                    }
                }
                // Rows without an organization are never reported, and the set merges rows that
                // share an organization name.
                if (noEva && EmptyUtil.isNoEmpty(row.getDynamicObject("finorg"))) {
                    noEvaSet.add(row.getDynamicObject("finorg").getLocaleString("name").getLocaleValue());
                }
            }
            if (!noEvaSet.isEmpty()) {
                addErrorMessage(extendedData, ResManager.loadKDString("不允许对某一个金融机构（%s）的所有非“额外加减分项目”的评价项目都不评价，请调整。",
                        "EvaluationTaskSaveValidator_4", "tmc-tmbrm-business",
                        new Object[]{String.join("；", noEvaSet)}));
            }
        }
    }
}
