/*
 * Shows a service, dap, that has two source services, crm and erp, merged into it, and prints what
 * each calling group resolves to. Merged info is registered first, because every later lookup
 * depends on it. Each group name is set on the current thread's service context before reading
 * config, app id, token and bean name. The example then runs work under a switched app id and
 * loops over records grouped by app.
 */
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.merge.config.DWSourceAppAwareProperties;
import com.drarenor.app.merge.processor.DWSourceAppLoopProcessor;
import com.drarenor.app.merge.processor.DWSourceAppSwitchProcessor;
import com.drarenor.app.service.DWServiceContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import service.DWServiceAppAwareBeanNameGenerator;

/**
 * @description  範例：兩個原始服務(crm、erp)融合進目標服務(dap)後，依呼叫的模組取得各自的設定、app Id、token 與 bean 名稱
 */
public class DWAppMergeExample {

	/**
	 * Empty class that gives the bean name generator an object whose class name goes into the bean
	 * name.
	 */
	public static class OrderService {
	}

	/**
	 * Conflict groups start empty, so only an app given a conflict map afterwards has renamed
	 * groups.
	 */
	private static DWSourceAppInfo app(String appId, String appToken, String... groupNames) {
		DWSourceAppInfo appInfo = new DWSourceAppInfo();
		appInfo.setAppId(appId);
		appInfo.setAppToken(appToken);
		appInfo.setMergedGroupNames(new HashSet<String>(Arrays.asList(groupNames)));
		appInfo.setConflictGroupNames(Collections.<String, String>emptyMap());
		return appInfo;
	}

	public static void main(String[] args) throws Exception {
		DWSourceAppInfo crm = app("crm", "crm-token", "customer");
		// erp 的 order 模組與 crm 衝突，融合後改名為 erp-order
		DWSourceAppInfo erp = app("erp", "erp-token", "erp-order", "stock");
		// The key is the merged name and the value is the name before the merge, so erp's original
		// groups come out as order and stock.
		erp.setConflictGroupNames(Collections.singletonMap("erp-order", "order"));

		DWAppMergedInfo mergedInfo = new DWAppMergedInfo();
		mergedInfo.setTargetAppInfo(app("dap", "dap-token", "portal"));
		mergedInfo.setSourceAppList(Arrays.asList(crm, erp));
		// Only db.url is listed, so db.url is the only key read per app.
		mergedInfo.setSourceAppAwareConfigKeyList(new HashSet<String>(Arrays.asList("db.url")));
		DWSourceAppAwareUtils.setAppMergedInfo(true, mergedInfo);
		System.out.println("erp original groups: " + erp.getOriginalGroupNames());

		DWSourceAppAwareProperties properties = new DWSourceAppAwareProperties();
		properties.setProperty("appId", "dap");
		properties.setProperty("db.url", "jdbc:dap");
		// The per-app key is built from the target id, merged.apps, the source id and the key.
		properties.setProperty("dap.merged.apps.crm.db.url", "jdbc:crm");
		properties.setProperty("dap.merged.apps.erp.db.url", "jdbc:erp");

		DWServiceAppAwareBeanNameGenerator beanNameGenerator = new DWServiceAppAwareBeanNameGenerator();
		for (String groupName : Arrays.asList("portal", "customer", "erp-order")) {
			// The group set here picks the owning app: portal goes to dap, customer to crm, and
			// erp-order to erp.
			DWServiceContext.getContext().setGroupName(groupName);
			System.out.println(groupName + ": db.url=" + properties.getProperty("db.url")
					+ " appId=" + properties.getProperty("appId")
					+ " token=" + DWSourceAppAwareUtils.getCurrentAppToken()
					+ " bean=" + beanNameGenerator.generateBeanName(new OrderService(), groupName));
		}

		// 在 crm 的模組中，暫時以 erp 的身分執行
		DWServiceContext.getContext().setGroupName("customer");
		// The first supplier gives the app id to switch to, and the second runs under it.
		String switched = new DWSourceAppSwitchProcessor().process(() -> "erp",
				() -> DWSourceAppAwareUtils.getCurrentAppId() + " " + DWSourceAppAwareUtils.getCurrentAppToken());
		System.out.println("switch: " + switched + ", after: " + DWSourceAppAwareUtils.getCurrentAppId());

		// 依各筆資料的 app 分組，逐一以該 app 的身分處理
		List<String> records = Arrays.asList("crm:alice", "erp:bolt", "crm:carol");
		// Records are grouped by the prefix before the colon, so crm gets alice and carol and erp
		// gets bolt, and each unitProcess runs as its group's app.
		Map<String, String> loopResult = new DWSourceAppLoopProcessor<String, String>() {

			@Override
			public String unitProcess(String appId, List<String> srcList) {
				return srcList + " as " + DWSourceAppAwareUtils.getCurrentAppId() + " " + DWSourceAppAwareUtils.getCurrentAppToken();
			}

			@Override
			public void summary(Map<String, String> processResult) {
				System.out.println("loop summary: " + processResult.size() + " apps");
			}
		}.process(records, record -> record.split(":")[0]);
		System.out.println("loop: " + loopResult + ", after: " + DWSourceAppAwareUtils.getCurrentAppId());
	}
}
