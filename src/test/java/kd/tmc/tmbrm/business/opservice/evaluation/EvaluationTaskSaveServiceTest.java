/*
 * Tests how the evaluation-task save service fills in an unsaved task from its schedule. The
 * service should replace the evaluator with the current user and choose, from the schedule's
 * evaluation way, both the task's finorgtype and the entity of each row's institution reference.
 * Each row should get the country of the referenced record unless it already has one.
 */
package kd.tmc.tmbrm.business.opservice.evaluation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.StoreTestCase;

public class EvaluationTaskSaveServiceTest extends StoreTestCase {

    private DynamicObject save(String evalWay) {
        DynamicObject china = saved("bd_country", "number", "CN");
        DynamicObject japan = saved("bd_country", "number", "JP");
        DynamicObject schedule = saved("tmbrm_eval_schedule", "fintype", saved("bd_finorgtype", "number", "bank"), "evalway", evalWay);
        // Both records share id 501 but differ in country, CN for the bank category and JP for the
        // institution, so a row's country shows which entity was loaded.
        saved("bd_bankcgsetting", "id", 501L, "name", "银行类别", "country", china);
        saved("bd_finorginfo", "id", 501L, "name", "金融机构", "country", japan);
        DynamicObject task = record("tmbrm_evalute_task", "evaluator", 1L, "schedule", schedule, "entryentity", rows(
                record("entry", "finorg", record("bd_finorginfo", "id", 501L)),
                record("entry", "finorg", record("bd_finorginfo", "id", 501L), "country", japan),
                record("entry")));
        new EvaluationTaskSaveService().process(new DynamicObject[]{task});
        assertEquals(USER_ID, task.getLong("evaluator"));
        return task;
    }

    @Test
    public void headquartersBankTaskRefersToBankCategories() {
        DynamicObject task = save("head");
        assertEquals("bd_bankcgsetting", task.getString("finorgtype"));
        DynamicObject row = task.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("bd_bankcgsetting", row.getDynamicObject("finorg").getEntityName());
        assertEquals("CN", row.getString("country.number"));
        // Row 1 brought JP itself and keeps it, although its reference here resolves to the CN
        // bank category.
        assertEquals("JP", task.getDynamicObjectCollection("entryentity").get(1).getString("country.number"));
        assertEquals(null, task.getDynamicObjectCollection("entryentity").get(2).get("finorg"));
    }

    @Test
    public void otherEvaluationWayRefersToFinancialInstitutions() {
        DynamicObject task = save("org");
        assertEquals("bd_finorginfo", task.getString("finorgtype"));
        DynamicObject row = task.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("金融机构", row.getString("finorg.name"));
        assertEquals("JP", row.getString("country.number"));
    }
}
