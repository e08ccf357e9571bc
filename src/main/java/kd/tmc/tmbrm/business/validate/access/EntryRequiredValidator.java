/*
 * Base for validators that need an entry with at least one row; the subclass passes the entry's
 * name and supplies its message text. getSelector adds the entry so the host loads it.
 * getErrorMessage pairs each record whose entry has no rows with that message, and validate
 * reports each pair through addErrorMessage.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * <p>
 *     准入申请分录必填校验：分录至少填写一行
 * </p>
 */
abstract class EntryRequiredValidator extends AbstractTmcBizOppValidator {

	private final String entryName;

	EntryRequiredValidator(String entryName) {
		this.entryName = entryName;
	}

	/**
	 * 分录未填写时的提示
	 */
	protected abstract String getRequiredMessage();

	@Override
	public List<String> getSelector() {
		// The parent's list is extended in place and returned, so the entry is added to whatever
		// base fields the parent asks for.
		List<String> selector = super.getSelector();
		selector.add(entryName);
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		getErrorMessage(dataEntity).forEach(tuple -> addErrorMessage(tuple.item1, tuple.item2));
	}

	public List<Tuple<ExtendedDataEntity, String>> getErrorMessage(ExtendedDataEntity[] dataEntity) {
		// A record passes with one row or more. The message is built once per failing record, so
		// two empty records give two messages.
		return Arrays.stream(dataEntity)
				.filter(entry -> entry.getDataEntity().getDynamicObjectCollection(entryName).isEmpty())
				.map(entry -> Tuple.create(entry, getRequiredMessage()))
				.collect(Collectors.toList());
	}
}
