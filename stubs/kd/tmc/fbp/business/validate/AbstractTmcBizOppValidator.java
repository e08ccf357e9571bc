/*
 * Stand-in for the foundation library's operation validator: the host reads getSelector, calls
 * validate and then reads the messages recorded against each record.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {

    private final List<Tuple<ExtendedDataEntity, String>> messages = new ArrayList<>();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(Tuple.create(dataEntity, message));
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(Tuple.create(dataEntity, message));
    }

    public List<Tuple<ExtendedDataEntity, String>> getMessages() {
        return messages;
    }
}
