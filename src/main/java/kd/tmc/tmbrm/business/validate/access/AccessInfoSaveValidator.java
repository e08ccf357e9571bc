/*
 * Through EntryRequiredValidator, reports the message below once for each record whose
 * accessevalentry entry has no rows, and adds that entry to the fields the host loads.
 */
package kd.tmc.tmbrm.business.validate.access;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>
 *     准入评价信息保存校验：至少填写一行准入评价信息
 * </p>
 */
public class AccessInfoSaveValidator extends EntryRequiredValidator {

	public AccessInfoSaveValidator() {
		super("accessevalentry");
	}

	@Override
	protected String getRequiredMessage() {
		return ResManager.loadKDString("请填写“准入评价信息”。", "AccessInfoSaveValidator_0", "tmc-tmbrm-business", new Object[0]);
	}
}
