/*
 * Sums fin_bond amounts per bank into totalbond, domesticbond and overseabond through
 * AbstractFinOrgAmountLoader.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

/**
 * <p>
 *     金融机构合作数据：债券发行金额（fin_bond）
 * </p>
 */
public class FinOrgBondLoader extends AbstractFinOrgAmountLoader {

    public FinOrgBondLoader() {
        super("fin_bond", "bond");
    }
}
