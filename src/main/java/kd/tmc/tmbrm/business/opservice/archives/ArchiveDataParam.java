/*
 * Carries the inputs of one co-data load to IArchiveDataLoader.loadPlainData: which loader runs,
 * the bank ids and org ids to filter on, the cut-off date and the org view. All fields are final
 * and are set once in the constructor. The collections are stored as passed, without a copy.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * <p>
 *     合作数据加载参数：加载器、视图下的银行与组织、数据时间
 * </p>
 */
public class ArchiveDataParam {

    private final IArchiveDataLoader dataLoader;
    private final Collection<Long> allBank;
    private final List<Long> allOrgIds;
    /**
     * Inclusive upper bound for bizdate in AbstractFinOrgAmountLoader's query.
     */
    private final Date dataTime;
    private final Long orgViewId;

    public ArchiveDataParam(IArchiveDataLoader dataLoader, Collection<Long> allBank, List<Long> allOrgIds,
                            Date dataTime, Long orgViewId) {
        this.dataLoader = dataLoader;
        this.allBank = allBank;
        this.allOrgIds = allOrgIds;
        this.dataTime = dataTime;
        this.orgViewId = orgViewId;
    }

    public IArchiveDataLoader getDataLoader() {
        return dataLoader;
    }

    public Collection<Long> getAllBank() {
        return allBank;
    }

    public List<Long> getAllOrgIds() {
        return allOrgIds;
    }

    public Date getDataTime() {
        return dataTime;
    }
}
