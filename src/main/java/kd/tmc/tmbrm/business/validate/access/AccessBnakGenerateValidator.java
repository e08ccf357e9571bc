/*
 * Checks whether access applications may run the generate-access-bank operation. An application
 * qualifies only if it is audited, not voided and of the new-bank type; a qualifying application
 * fails if an access bank already exists for its bank and any of its countries. Every record also
 * fails when no code rule exists for access banks. Existing access banks are fetched once for the
 * batch, keyed by "bankSettingId_countryId" with 0 for no country.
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

public class AccessBnakGenerateValidator extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		// Adds the status, type and bank fields that validate reads.
		List<String> selector = super.getSelector();
		selector.add("banksetting");
		selector.add("accesscountry");
		selector.add("billstatus");
		selector.add("invalidstatus");
		selector.add("accesstype");
		return selector;
	}
	
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
		DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
		// The code rule is checked once per batch against a blank access-bank object.
		boolean existCodeRule = CodeRuleServiceHelper.isExist("tmbrm_access_bank", accessBank, null);
		// 准入申请操作生成准入行清单
		Set<Long> bankSettingIds = Arrays.stream(dataEntity)
				.filter(entry -> EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("accesstype")))
				.filter(entry -> AccessBusiTypeEnum.NEW.getValue().equals(entry.getDataEntity().getDynamicObject("accesstype").getString("businesstype")))
				.filter(entry -> EmptyUtil.isNoEmpty(entry.getDataEntity().getDynamicObject("banksetting")))
				.map(entry -> entry.getDataEntity().getDynamicObject("banksetting").getLong("id"))
				.collect(Collectors.toSet());
		Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);
		for (ExtendedDataEntity extendedData : dataEntity) {
			DynamicObject entity = extendedData.getDataEntity();
			
			// 1.单据状态为“已审核”；2.“作废”标识为否；3.准入类型：新准入；
			boolean valid = true;
			String billStatus = entity.getString("billstatus");
			if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
				valid = false;
			}
			boolean invalidStatus = entity.getBoolean("invalidstatus");
			if (invalidStatus) {
				valid = false;
			}
			DynamicObject accessType = entity.getDynamicObject("accesstype");
			if (EmptyUtil.isEmpty(accessType)) {
				valid = false;
			} else {
				String businessType = accessType.getString("businesstype");
				if (!AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
					valid = false;
				} 
			}
			// 未配置准入行清单的编码规则时无法生成准入行清单。
			if (!existCodeRule) {
				// This error is added before the valid branch and independently of it, so a record
				// can get both this and a condition or duplicate error.
				addErrorMessage(extendedData, ResManager.loadKDString("“生成准入行清单”操作失败，请先配置准入行清单的编码规则。",
						"TMBRM-E-058654", "tmc-tmbrm-business", new Object[0]));
			}
			
			if (valid) {
				DynamicObject bankSetting = entity.getDynamicObject("banksetting");
				DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
				// A non-bank institution may lack a bank category. Its id then counts as 0,
				// which no key of the map holds, so no duplicate is found.
				long bankSettingId = EmptyUtil.isEmpty(bankSetting) ? 0L : bankSetting.getLong("id");
				StringBuilder sb = new StringBuilder();
				// With no countries the bank-level key is checked, for example "101_0" for bank
				// setting 101. Otherwise each country row adds its own key, such as "101_5".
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
					// Trims the final separator. For example, "B7；" becomes "B7".
					String number = sb.substring(0, sb.length() - 1);
					addErrorMessage(extendedData, ResManager.loadKDString(
							"“生成准入行清单”操作失败：已存在相同准入行清单（编码：%s），请检查。", "TMBRM-E-810523",
							"tmc-tmbrm-business", new Object[] { number }));
				}
			} else {
				// Added once per record that fails any of the status, void or type conditions.
				addErrorMessage(extendedData,
						ResManager.loadKDString(
								"只有同时满足如下条件的准入申请才允许操作“生成准入行清单”：（1）单据状态为“已审核“，（2）“作废”标识为否，（3）准入类型为“新银行准入”。",
								"TMBRM-E-262547", "tmc-tmbrm-business", new Object[0]));
			}
		}
	}
}
