/*
 * Sums fin_deposit amounts per bank into totaldeposit, domesticdeposit and overseadeposit through
 * AbstractFinOrgAmountLoader.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

/**
 * <p>
 *     金融机构合作数据：存款余额（fin_deposit）
 * </p>
 */
public class FinOrgDepositLoader extends AbstractFinOrgAmountLoader {

    public FinOrgDepositLoader() {
        super("fin_deposit", "deposit");
    }
}
