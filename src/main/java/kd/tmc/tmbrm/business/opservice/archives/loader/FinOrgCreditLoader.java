/*
 * Sums fin_creditlimit amounts per bank into totalcredit, domesticcredit and overseacredit through
 * AbstractFinOrgAmountLoader.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

/**
 * <p>
 *     金融机构合作数据：授信额度（fin_creditlimit）
 * </p>
 */
public class FinOrgCreditLoader extends AbstractFinOrgAmountLoader {

    public FinOrgCreditLoader() {
        super("fin_creditlimit", "credit");
    }
}
