/*
 * Base for the tests. Before each test, the in-memory records are cleared and the current user is
 * set. record, saved and rows build data the same way HostExample does, and validate runs a
 * validator on wrapped records and returns only its message texts.
 */
package kd.tmc.tmbrm;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Records in the stand-in store, built as the host hands them to the plug-ins.
 */
public abstract class StoreTestCase {

    protected static final long USER_ID = 7L;

    @Before
    public void clearStore() {
        // Clearing first keeps one test's records from reaching the next, since the tests count
        // everything they load.
        MemoryStore.clear();
        RequestContext.get().setCurrUserId(USER_ID);
    }

    /**
     * values holds field-name and value pairs, for example ("number", "CN"). An odd count fails on
     * the last name.
     */
    protected static DynamicObject record(String entity, Object... values) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        return record;
    }

    protected static DynamicObject saved(String entity, Object... values) {
        DynamicObject record = record(entity, values);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    protected static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /** The messages a validator reports for the records, in order. */
    protected static List<String> validate(AbstractTmcBizOppValidator validator, DynamicObject... records) {
        validator.validate(Arrays.stream(records).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        // item2 is the message text; item1, the record, is dropped, so tests compare strings only.
        return validator.getMessages().stream().map(message -> message.item2).collect(Collectors.toList());
    }
}
