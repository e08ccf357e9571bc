/*
 * Sums fin_loan amounts per bank into totalloan, domesticloan and oversealoan through
 * AbstractFinOrgAmountLoader.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

/**
 * <p>
 *     金融机构合作数据：贷款余额（fin_loan）
 * </p>
 */
public class FinOrgLoanLoader extends AbstractFinOrgAmountLoader {

    public FinOrgLoanLoader() {
        super("fin_loan", "loan");
    }
}
