/*
 * Checks access applications before audit: the bank category is required when the financial
 * institution type is bank, access countries are required when the access type is by country, and
 * a usable workflow must exist when survey or evaluation data cannot be entered by the applicant.
 * For new-bank applications with automatic access-bank generation turned on, it also requires a
 * code rule and no existing access bank for the same bank and country. Existing access banks for
 * the whole batch are fetched once into a map, and each record is then checked against that map.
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

public class AccessApplyAuditValidor extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Adds the fields that validate reads, so the entities passed in carry them.
		List<String> selector = super.getSelector();
		selector.add("accesstype");
		selector.add("company");
		selector.add("finorgtype");
		selector.add("banksetting");
		selector.add("accesscountry");
		selector.add("entersurvey");
		selector.add("enteraccesseval");
		return selector;
	}
	
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		// The code-rule check runs once for the whole batch against a blank access-bank object,
		// and its result is reused for every record.
		DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
		boolean existCodeRule = CodeRuleServiceHelper.isExist("tmbrm_access_bank", accessBank, null);
		// Only new-type applications with a bank setting are collected, as a set so that duplicate
		// ids are dropped. The existing access banks can then be fetched in one call instead of
		// once per record.
		Set<Long> bankSettingIds = Arrays.stream(dataEntity)
				.filter(entry -> EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("accesstype"))
						&& EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("banksetting"))
						&& AccessBusiTypeEnum.NEW.getValue()
								.equals(entry.getDataEntity().getDynamicObject("accesstype").getString("businesstype")))
				.map(entry -> entry.getDataEntity().getDynamicObject("banksetting").getLong("id"))
				.collect(Collectors.toSet());
		// As used below, the map is keyed by "bankSettingId_countryId", with 0 standing for no
		// country.
		Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);
		for (ExtendedDataEntity extendedData : dataEntity) {
			DynamicObject entity = extendedData.getDataEntity();
			DynamicObject accessType = entity.getDynamicObject("accesstype");
			DynamicObject company = entity.getDynamicObject("company");
			DynamicObject finOrgType = entity.getDynamicObject("finorgtype");
			// A missing financial institution type gives an empty number, so isBank is false and
			// the bank category is not required.
			String finOrgTypeNumber = EmptyUtil.isNoEmpty(finOrgType) ? finOrgType.getString("number") : "";
			boolean isBank = FinOrgTypeEnum.BANK.getNumber().equals(finOrgTypeNumber);
			// 若“金融机构类型”为“银行”时，“银行类别”为必填项。
			DynamicObject bankSetting = entity.getDynamicObject("banksetting");
			// Because of the else-if, a record that fails the bank category check gets none of the
			// later checks.
			if (isBank && EmptyUtil.isEmpty(bankSetting)) {
				addMessage(extendedData, ResManager.loadKDString("请填写“银行类别”。",
						"AccessApplySubmitValidator_0", "tmc-tmbrm-business", new Object[0]));
			} else if (!EmptyUtil.isEmpty(accessType) && !EmptyUtil.isEmpty(company)) {
				boolean accessByCountry = accessType.getBoolean("accessbycountry");
				DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
				if (accessByCountry && EmptyUtil.isEmpty(accessCountrys)) {
					addErrorMessage(extendedData, ResManager.loadKDString("请填写“准入国家地区”。",
							"AccessApplySubmitValidator_1", "tmc-tmbrm-business", new Object[0]));
				} else {
					// 准入类型需调研考察/准入评价，而系统参数未开启申请人录入相关信息时，准入申请必须有启用的工作流，否则审核失败。
					boolean enterSurvey = accessType.getBoolean("survey");
					boolean enterAccessEval = accessType.getBoolean("access");
					// Both parameters are read for the record's own company, so records from
					// different companies can pass or fail differently.
					boolean enterSurveyParam = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
							company.getLong("id"), "entersurveyinfo");
					boolean enterAccessEvalParam = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
							company.getLong("id"), "enteraccessevalinfo");
					// Because && binds tighter than ||, this fails when survey is required but its
					// parameter is off, or when evaluation is required but its parameter is off.
					// For example, survey=true with entersurveyinfo=false needs a workflow
					// whatever the evaluation settings are.
					if (enterSurvey && !enterSurveyParam || enterAccessEval && !enterAccessEvalParam) {
						QFilter filter = new QFilter("entrabill", "=", "tmbrm_access_apply");
						// The definitions are queried again for each record that reaches this
						// point. allMatch on an empty result is true, so having no workflow
						// definition at all also fails the audit.
						DynamicObjectCollection workFlows = QueryServiceHelper.query("wf_processdefinition", "enable",
								new QFilter[] { filter });
						boolean allUnEnable = workFlows.stream()
								.allMatch(workFlow -> "disable".equals(workFlow.getString("enable")));
						if (allUnEnable) {
							addErrorMessage(extendedData, ResManager.loadKDString(
									"审核失败。当前准入申请需调研考察/准入评价，但却未填写调研考察信息/准入评价信息。注意：如果没有开启“申请人录入调研考察信息/准入评价信息”参数，需启用工作流，由专员在流程节点中进行相关信息的录入。",
									"AccessApplyAuditValidor_0", "tmc-tmbrm-business", new Object[0]));
						}
					}

					String businessType = accessType.getString("businesstype");
					if (AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
						boolean autoGenAccessBank = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
								company.getLong("id"), "autogenaccessbank");
						// 系统参数开启了“准入后自动生成准入行清单”时，需已配置编码规则且不存在相同的准入行清单。
						if (autoGenAccessBank) {
							// A missing code rule does not stop the duplicate check that follows,
							// so one record can receive both errors.
							if (!existCodeRule) {
								addErrorMessage(extendedData,
										ResManager.loadKDString(
												"审核失败，系统参数开启了“准入后自动生成准入行清单”，请先配置准入行清单的编码规则，否则无法生成。",
												"TMBRM-E-737850", "tmc-tmbrm-business", new Object[0]));
							}
							// A non-bank institution may lack a bank category. Its id then counts as 0,
							// which no key of the map holds, so no duplicate is found.
							long bankSettingId = EmptyUtil.isEmpty(bankSetting) ? 0L : bankSetting.getLong("id");
							StringBuilder sb = new StringBuilder();
							// With no country rows, the only key checked is the bank-level one.
							// For bank setting 101 that key is "101_0".
							if (EmptyUtil.isEmpty(accessCountrys)) {
								String key = bankSettingId + "_" + 0;
								if (map.containsKey(key)) {
									String accessBnakNumber = map.get(key).getString("number");
									sb.append(accessBnakNumber).append("；");
								}
							}
							// Each country row gives a key such as "101_5" for country 5, and an
							// empty row gives "101_0". The loop body never runs when the
							// collection is empty.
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
								// Drops the trailing separator. For example, "A1；A2；" becomes
								// "A1；A2", which is shown in the message.
								String number = sb.substring(0, sb.length() - 1);
								addErrorMessage(extendedData,
										ResManager.loadKDString(
												"审核失败。系统参数开启了“准入后自动生成准入行清单”，当前准入申请自动生成准入行清单失败：已存在相同准入行清单（编码：%s）。请检查并退回准入申请。",
												"TMBRM-E-426532", "tmc-tmbrm-business", new Object[]{number}));
							}
						}
					}
				}
			}
		}
	}
}
