package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * <p>
 *     调研考察信息保存校验：至少填写一行调研考察信息
 * </p>
 */
public class ServeyInfoSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("surveyentry");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		getErrorMessage(dataEntity).forEach(tuple -> addErrorMessage(tuple.item1, tuple.item2));
	}

	public List<Tuple<ExtendedDataEntity, String>> getErrorMessage(ExtendedDataEntity[] dataEntity) {
		return Arrays.stream(dataEntity)
				.filter(entry -> entry.getDataEntity().getDynamicObjectCollection("surveyentry").isEmpty())
				.map(entry -> Tuple.create(entry, ResManager.loadKDString("请填写“调研考察信息”。",
						"ServeyInfoSaveValidator_0", "tmc-tmbrm-business", new Object[0])))
				.collect(Collectors.toList());
	}
}
