/*
 * Sums fin_settlement amounts per bank into totalsettle, domesticsettle and overseasettle through
 * AbstractFinOrgAmountLoader.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

/**
 * <p>
 *     金融机构合作数据：结算金额（fin_settlement）
 * </p>
 */
public class FinOrgSettleLoader extends AbstractFinOrgAmountLoader {

    public FinOrgSettleLoader() {
        super("fin_settlement", "settle");
    }
}
