/*
 * Builds the financial-institution cooperation data archive for the selected records, grouped by
 * org view. Every record that has a financial institution becomes a FinOrgDataItem keyed by its
 * org-view id. For each view, all six loaders run in parallel against the same bank ids, org ids
 * and timestamp. Each non-empty result is passed back to its loader's processByArea with that
 * view's items. Only after every view is processed are the items' coData objects saved, in one
 * batch.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgAccountBankLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgBondLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgCreditLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgDepositLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgLoanLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgSettleLoader;
import kd.tmc.tmbrm.common.helper.FinOrgCoDataHelper;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>
 *     生成金融机构合作数据档案
 * </p>
 */
public class ArchiveGenerateCoDataService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(ArchiveGenerateCoDataService.class);
    /**
     * The same loader instances are shared by every service instance and, within one run, by the
     * concurrent worker threads. Adding a loader here makes it run for every org view.
     */
    private static final IArchiveDataLoader[] DATA_LOADERS = {
        new FinOrgAccountBankLoader(),
        new FinOrgDepositLoader(),
        new FinOrgLoanLoader(),
        new FinOrgCreditLoader(),
        new FinOrgBondLoader(),
        new FinOrgSettleLoader()
    };
    /**
     * Resolved once per service instance and passed into every item built in process.
     */
    private Long chinaId;

    public ArchiveGenerateCoDataService() {
        this.chinaId = FinOrgCoDataHelper.getChinaId();
    }

    @Override
    public List<String> getSelector() {
        // finorg, orgview, datacurrency and dataunit are added so that process and the
        // FinOrgCoDataHelper calls can read them from the entities.
        List<String> selectors = super.getSelector();
        selectors.add("finorg");
        selectors.add("orgview");
        selectors.add("datacurrency");
        selectors.add("dataunit");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // One timestamp is taken up front and handed to every ArchiveDataParam, so all loaders and
        // all views query against the same instant.
        Date dataTime = new Date();
        logger.info("ArchiveGenerateCoDataService at {}", DateUtils.formatString(dataTime, "yyyy-MM-dd HH:mm:ss"));
        // Records with an empty finorg are dropped before grouping. For example, three records
        // with views 10, 10 and 20 give two map entries: 10 with two items and 20 with one.
        Map<Long, List<FinOrgDataItem>> itemMap = Arrays.stream(dataEntities).filter(t -> EmptyUtil.isNoEmpty(t.getDynamicObject("finorg")))
            .map(t -> FinOrgCoDataHelper.initFinOrgData(t.getDynamicObject("finorg"), this.chinaId, t.getDynamicObject("orgview").getLong("id")))
            .collect(Collectors.groupingBy(FinOrgDataItem::getOrgViewId));
        // When no record has a financial institution, the method returns early and nothing is
        // saved.
        if (itemMap.isEmpty()) {
            logger.info("not fund org");
            return;
        }
        for (Map.Entry<Long, List<FinOrgDataItem>> entry : itemMap.entrySet()) {
            // A view that resolves to no org ids is skipped. Its items are still saved later, but
            // no loader data is merged into them.
            List<Long> allOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(entry.getKey());
            if (EmptyUtil.isEmpty(allOrgIds))
                continue;
            // The bank ids come from this view's items only, so loaders never query banks
            // belonging to another view.
            Collection<Long> allBank = FinOrgCoDataHelper.getAllBank(entry.getValue());
            List<ArchiveDataParam> dataParams = Arrays.stream(DATA_LOADERS).map(t -> new ArchiveDataParam(t, allBank, allOrgIds, dataTime, entry.getKey()))
                    .collect(Collectors.toList());
            try {
                // The context is captured on the calling thread, because the worker threads
                // started below would otherwise run without the caller's user and tenant context.
                RequestContext context = RequestContext.get();
                List<Tuple<IArchiveDataLoader, List<Object[]>>> bizResults = new ArrayList<>(10);
                List<Future<Tuple<IArchiveDataLoader, List<Object[]>>>> futureList = new ArrayList<>(10);
                for (ArchiveDataParam dataParam : dataParams) {
                    Future<Tuple<IArchiveDataLoader, List<Object[]>>> future = ThreadService.submit(() -> {
                        // The captured context must be installed before doOperation, because the
                        // loaders' queries run inside this worker thread.
                        RequestContext.copyAndSet(context);
                        return doOperation(dataParam);
                    }, TaskType.TMBRM_ARCHIVE_GENERATE_CODATA);
                    futureList.add(future);
                }
                // future.get blocks for each task in submission order, so bizResults keeps the
                // DATA_LOADERS order, whatever order the tasks finish in.
                for (Future<Tuple<IArchiveDataLoader, List<Object[]>>> future : futureList) {
                    bizResults.add(future.get());
                }
                // Merging happens on the calling thread only after every loader has finished. An
                // empty result, including one from a loader that failed, leaves that area
                // untouched.
                bizResults.stream().filter(t -> CollectionUtils.isNotEmpty(t.item2))
                    .forEach(t -> t.item1.processByArea(entry.getValue(), t.item2));
            } catch (Throwable e) {
                logger.error(e);
                // future.get wraps a task failure in an ExecutionException, so the cause's message
                // is preferred. Throwing here aborts the remaining views and the final save.
                throw new KDBizException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            }
        }
        logger.info("load data finish");
        // All views' items are flattened into a single array and saved in one call.
        DynamicObject[] dataArr = itemMap.values().stream().flatMap(Collection::stream)
                .map(FinOrgDataItem::getCoData)
                .toArray(DynamicObject[]::new);
        TmcDataServiceHelper.save(dataArr);
        logger.info("save all data");
    }

    /**
     * A loader exception is logged and turned into an empty list instead of being rethrown. One
     * failing loader therefore does not fail the whole run; its data is simply missing from the
     * archive.
     */
    private Tuple<IArchiveDataLoader, List<Object[]>> doOperation(ArchiveDataParam param) {
        List<Object[]> dataList;
        try {
            dataList = param.getDataLoader().loadPlainData(param);
        } catch (Exception e) {
            logger.error("process loader " + param.getDataLoader().getClass().getName() + " error", e);
            dataList = Collections.emptyList();
        }
        return Tuple.create(param.getDataLoader(), dataList);
    }
}
