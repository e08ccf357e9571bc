/*
 * Through EntryRequiredValidator, reports the message below once for each record whose surveyentry
 * entry has no rows, and adds that entry to the fields the host loads.
 */
package kd.tmc.tmbrm.business.validate.access;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>
 *     调研考察信息保存校验：至少填写一行调研考察信息
 * </p>
 */
public class ServeyInfoSaveValidator extends EntryRequiredValidator {

	public ServeyInfoSaveValidator() {
		super("surveyentry");
	}

	@Override
	protected String getRequiredMessage() {
		return ResManager.loadKDString("请填写“调研考察信息”。", "ServeyInfoSaveValidator_0", "tmc-tmbrm-business", new Object[0]);
	}
}
