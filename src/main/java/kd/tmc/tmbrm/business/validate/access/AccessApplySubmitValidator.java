/*
 * Checks access applications on submit. It requires the bank category for bank-type institutions
 * and access countries for by-country access types, and it rejects new-bank applications whose
 * bank and country already have an access bank when automatic generation is on. It then runs the
 * survey and evaluation save validators on the records flagged for those entries. As in the audit
 * check, existing access banks are fetched once for the batch and looked up by
 * "bankSettingId_countryId".
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

public class AccessApplySubmitValidator extends AbstractTmcBizOppValidator {
	
	/**
	 * These validators are only asked for their selector fields and error messages. Their messages
	 * are added to this validator's result.
	 */
	private ServeyInfoSaveValidator surveyValidator = new ServeyInfoSaveValidator();
	private AccessInfoSaveValidator evaluateValidator = new AccessInfoSaveValidator();
	
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("accesstype");
		selector.add("finorgtype");
		selector.add("banksetting");
		selector.add("accesstype");
		selector.add("company");
		selector.add("accesscountry");
		selector.add("entersurvey");
		selector.add("enteraccesseval");
		// The delegated validators' fields are merged in, so the same loaded entities can be
		// passed to them later.
		selector.addAll(surveyValidator.getSelector());
		selector.addAll(evaluateValidator.getSelector());
		return selector;
	}
	
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		// This is the same single batch lookup of existing access banks for new-type applications
		// that have a bank setting.
		Set<Long> bankSettingIds = Arrays.stream(dataEntity)
				.filter(entry -> EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("accesstype"))
						&& EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("banksetting"))
						&& AccessBusiTypeEnum.NEW.getValue()
								.equals(entry.getDataEntity().getDynamicObject("accesstype").getString("businesstype")))
				.map(entry -> entry.getDataEntity().getDynamicObject("banksetting").getLong("id"))
				.collect(Collectors.toSet());
		Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);
		for (ExtendedDataEntity extendedData : dataEntity) {
			DynamicObject entity = extendedData.getDataEntity();
			DynamicObject finOrgType = entity.getDynamicObject("finorgtype");
			String number = EmptyUtil.isNoEmpty(finOrgType) ? finOrgType.getString("number") : "";
			boolean isBank = FinOrgTypeEnum.BANK.getNumber().equals(number);
			// 若“金融机构类型”为“银行”时，“银行类别”为必填项。
			DynamicObject bankSetting = entity.getDynamicObject("banksetting");
			if (isBank && EmptyUtil.isEmpty(bankSetting)) {
				addMessage(extendedData, ResManager.loadKDString("请填写“银行类别”。",
						"AccessApplySubmitValidator_0", "tmc-tmbrm-business", new Object[0]));
				// continue skips this record's remaining checks here, but the delegated survey and
				// evaluation checks after the loop still see every record.
				continue;
			}
			DynamicObject accessType = entity.getDynamicObject("accesstype");
			DynamicObject company = entity.getDynamicObject("company");
			if (!EmptyUtil.isEmpty(accessType) && !EmptyUtil.isEmpty(company)) {
				boolean accessByCountry = accessType.getBoolean("accessbycountry");
				DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
				if (accessByCountry && EmptyUtil.isEmpty(accessCountrys)) {
					addErrorMessage(extendedData, ResManager.loadKDString("请填写“准入国家地区”。",
							"AccessApplySubmitValidator_1", "tmc-tmbrm-business", new Object[0]));
					// A missing country list stops the duplicate check for this record, since
					// there would be no country keys to build.
					continue;
				}
				
				String businessType = accessType.getString("businesstype");
				if (AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
					// The generation parameter is read for the record's own company.
					boolean autoGenAccessBank = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
							company.getLong("id"), "autogenaccessbank");
					if (autoGenAccessBank) {
						// A non-bank institution may lack a bank category. Its id then counts as 0,
						// which no key of the map holds, so no duplicate is found.
						long bankSettingId = EmptyUtil.isEmpty(bankSetting) ? 0L : bankSetting.getLong("id");
						StringBuilder sb = new StringBuilder();
						// As on audit, an application with no countries checks the bank-level key,
						// such as "101_0", and each country row adds its own key.
						if (EmptyUtil.isEmpty(accessCountrys)) {
							String key = bankSettingId + "_" + 0;
							if (map.containsKey(key)) {
								String accessBnakNumber = map.get(key).getString("number");
								sb.append(accessBnakNumber).append("；");
							}
						}
						for (DynamicObject accessCountry : accessCountrys) {
							String key = bankSettingId + "_"
									+ (EmptyUtil.isEmpty(accessCountry) ? "0"
											: accessCountry.getDynamicObject("fbasedataid").getLong("id"));
							if (map.containsKey(key)) {
								String accessBnakNumber = map.get(key).getString("number");
								sb.append(accessBnakNumber).append("；");
							}
						}
						if (EmptyUtil.isNoEmpty(sb.toString())) {
							// Removes the single trailing separator character before the numbers
							// are placed into the message.
							String accessBnakNumber = sb.substring(0, sb.length() - 1);
							addErrorMessage(extendedData, ResManager.loadKDString("提交失败：已存在相同准入行清单（编码：%s），请检查。",
									"TMBRM-E-061841", "tmc-tmbrm-business", new Object[] { accessBnakNumber }));
						}
					}
				}
			}
		}
		
		// Only records with entersurvey set go to the survey validator. Each returned pair carries
		// the record and its message, and the message is reported against that record.
		surveyValidator.getErrorMessage(Arrays.stream(dataEntity)
				.filter(entry -> entry.getDataEntity().getBoolean("entersurvey"))
				.toArray(ExtendedDataEntity[]::new))
				.forEach(tuple -> addMessage(tuple.item1, tuple.item2));
		
		// The same delegation applies to evaluation data, for records with enteraccesseval set.
		evaluateValidator.getErrorMessage(Arrays.stream(dataEntity)
				.filter(entry -> entry.getDataEntity().getBoolean("enteraccesseval"))
				.toArray(ExtendedDataEntity[]::new))
				.forEach(tuple -> addMessage(tuple.item1, tuple.item2));
	}
	
	
}
