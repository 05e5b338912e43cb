/*
 * Tests how a merged service resolves app ids, tokens, config keys, properties, processors and
 * bean names from the calling group or a switched app id. Each test starts from target dap (group
 * portal) with sources crm and erp, and each test is torn down afterwards. Each test also checks
 * the plain results once merged mode is off.
 */
package com.drarenor.app.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.merge.config.DWSourceAppAwareProperties;
import com.drarenor.app.merge.processor.DWSourceAppLoopProcessor;
import com.drarenor.app.merge.processor.DWSourceAppProcessContext;
import com.drarenor.app.merge.processor.DWSourceAppSwitchProcessor;
import com.drarenor.app.service.DWServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import service.DWServiceAppAwareBeanNameGenerator;

/**
 * 融合後的目標服務 dap(portal)，原始服務 crm(customer) 與 erp(erp-order 原名 order、stock)
 */
public class DWSourceAppAwareTest {

	private DWAppMergedInfo mergedInfo;
	private DWSourceAppInfo target;
	private DWSourceAppInfo crm;
	private DWSourceAppInfo erp;

	/**
	 * The token is derived from the id, so erp gets erp-token.
	 */
	private static DWSourceAppInfo app(String appId, String... groupNames) {
		DWSourceAppInfo appInfo = new DWSourceAppInfo();
		appInfo.setAppId(appId);
		appInfo.setAppToken(appId + "-token");
		appInfo.setMergedGroupNames(new HashSet<String>(Arrays.asList(groupNames)));
		appInfo.setConflictGroupNames(Collections.<String, String>emptyMap());
		return appInfo;
	}

	private static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	private static void callGroup(String groupName) {
		DWServiceContext.getContext().setGroupName(groupName);
	}

	/**
	 * erp's merged group erp-order was named order before the merge, and db.url is the only
	 * app-aware key.
	 */
	@BeforeEach
	public void registerMergedInfo() {
		target = app("dap", "portal");
		crm = app("crm", "customer");
		erp = app("erp", "erp-order", "stock");
		erp.setConflictGroupNames(Collections.singletonMap("erp-order", "order"));
		mergedInfo = new DWAppMergedInfo();
		mergedInfo.setTargetAppInfo(target);
		mergedInfo.setSourceAppList(Arrays.asList(crm, erp));
		mergedInfo.setSourceAppAwareConfigKeyList(set("db.url"));
		DWSourceAppAwareUtils.setAppMergedInfo(true, mergedInfo);
	}

	/**
	 * Clears every piece of state a test changes, because the service context is per thread and
	 * can carry over to the next test.
	 */
	@AfterEach
	public void reset() {
		DWSourceAppAwareUtils.setAppMergedInfo(false, null);
		DWSourceAppAwareUtils.clearContextAppId();
		callGroup(null);
	}

	@Test
	public void mergedInfoFindsAppsAndGroups() {
		assertSame(erp, mergedInfo.getSourceInfo("erp"));
		assertSame(target, mergedInfo.getSourceInfo("dap"));
		assertNull(mergedInfo.getSourceInfo("unknown"));
		assertSame(erp, mergedInfo.getOwnerApp("stock"));
		assertSame(target, mergedInfo.getOwnerApp("portal"));
		// 無人持有的模組歸目標服務
		assertSame(target, mergedInfo.getOwnerApp("unowned"));
		assertTrue(mergedInfo.isTargetApp("dap"));
		assertFalse(mergedInfo.isTargetApp("crm"));
		assertTrue(mergedInfo.isTargetAppGroup("portal"));
		assertFalse(mergedInfo.isTargetAppGroup("customer"));
		// Module names use the merged names, so erp-order is present and order is not.
		assertEquals(set("portal", "customer", "erp-order", "stock"), mergedInfo.getModuleNames());
	}

	@Test
	public void originalGroupNamesUndoTheRenaming() {
		assertEquals(set("order", "stock"), erp.getOriginalGroupNames());
		assertEquals(set("customer"), crm.getOriginalGroupNames());
	}

	@Test
	public void currentAppFollowsCalledGroupOrSwitchedAppId() {
		callGroup("erp-order");
		assertEquals("erp", DWSourceAppAwareUtils.getCurrentAppId());
		assertEquals("erp-token", DWSourceAppAwareUtils.getCurrentAppToken());
		// The lookup goes by the given group, not by the current one.
		assertEquals("crm", DWSourceAppAwareUtils.getSourceAppId("customer"));

		// A switched id takes precedence over the group, and clearing it falls back to the group's
		// owner, erp.
		DWSourceAppAwareUtils.switchContextAppId("crm");
		assertEquals("crm", DWSourceAppAwareUtils.getCurrentAppId());
		assertEquals("crm-token", DWSourceAppAwareUtils.getCurrentAppToken());
		DWSourceAppAwareUtils.clearContextAppId();
		assertEquals("erp", DWSourceAppAwareUtils.getCurrentAppId());

		callGroup("unowned");
		assertEquals("dap", DWSourceAppAwareUtils.getCurrentAppId());

		// 單一服務模式
		DWSourceAppAwareUtils.setAppMergedInfo(false, null);
		assertNull(DWSourceAppAwareUtils.getCurrentAppId());
		assertNull(DWSourceAppAwareUtils.getCurrentAppToken());
		assertNull(DWSourceAppAwareUtils.getSourceAppId("customer"));
	}

	@Test
	public void configKeysResolveToTheSourceAppsOwnKeys() {
		callGroup("customer");
		// A listed key in crm's group expands to dap.merged.apps.crm.db.url, while an unlisted key
		// is returned unchanged.
		assertEquals("dap.merged.apps.crm.db.url", DWSourceAppAwareUtils.getSourceAppConfigKey("db.url"));
		assertEquals("other.key", DWSourceAppAwareUtils.getSourceAppConfigKey("other.key"));
		DWSourceAppAwareUtils.switchContextAppId("erp");
		assertEquals("dap.merged.apps.erp.db.url", DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("db.url"));
		assertEquals("other.key", DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("other.key"));

		callGroup("portal");
		// erp is still switched in, yet this lookup goes by the group, and portal belongs to the
		// target, so the key stays as it is.
		assertEquals("db.url", DWSourceAppAwareUtils.getSourceAppConfigKey("db.url"));

		DWSourceAppAwareUtils.setAppMergedInfo(false, null);
		callGroup("customer");
		assertEquals("db.url", DWSourceAppAwareUtils.getSourceAppConfigKey("db.url"));
		assertEquals("db.url", DWSourceAppAwareUtils.getSourceAppConfigKeyByCurrentAppId("db.url"));
	}

	@Test
	public void propertiesGiveTheSourceAppsOwnValues() {
		DWSourceAppAwareProperties properties = new DWSourceAppAwareProperties();
		properties.setProperty("appId", "dap");
		properties.setProperty("db.url", "jdbc:dap");
		properties.setProperty("dap.merged.apps.crm.db.url", "jdbc:crm");
		callGroup("customer");
		// Both getProperty and get read through the per-app key, and appId reads as the current
		// app id even though it is not a listed key.
		assertEquals("jdbc:crm", properties.getProperty("db.url"));
		assertEquals("jdbc:crm", properties.get("db.url"));
		assertEquals("crm", properties.getProperty("appId"));
		assertEquals("crm", properties.get("appId"));

		DWSourceAppAwareUtils.setAppMergedInfo(false, null);
		assertEquals("jdbc:dap", properties.getProperty("db.url"));
		assertEquals("dap", properties.getProperty("appId"));
		assertEquals("dap", properties.get("appId"));
	}

	@Test
	public void switchProcessorRunsAsAnotherAppAndRestores() throws Exception {
		callGroup("customer");
		DWSourceAppSwitchProcessor processor = new DWSourceAppSwitchProcessor();
		// The work runs as erp although the group belongs to crm, and afterwards no switched id
		// remains.
		assertEquals("erp-token", processor.process(() -> "erp", DWSourceAppAwareUtils::getCurrentAppToken));
		assertNull(DWSourceAppAwareUtils.getContextAppId());
		assertEquals("crm", DWSourceAppAwareUtils.getCurrentAppId());

		DWSourceAppAwareUtils.switchContextAppId("dap");
		// Even when the work throws, the earlier switched id dap is put back.
		assertThrows(IllegalStateException.class, () -> processor.process(() -> "erp", () -> {
			throw new IllegalStateException();
		}));
		assertEquals("dap", DWSourceAppAwareUtils.getContextAppId());

		DWSourceAppAwareUtils.clearContextAppId();
		// With the multiple-app flag off, no switch happens, so the work still sees crm.
		DWSourceAppAwareUtils.setMultipleAppEnvironment(false);
		assertEquals("crm", processor.process(() -> "erp", DWSourceAppAwareUtils::getCurrentAppId));
	}

	@Test
	public void loopProcessorRunsEachAppsRecordsAsThatApp() {
		callGroup("portal");
		DWSourceAppAwareUtils.switchContextAppId("crm");
		List<String> ranAs = new ArrayList<String>();
		Map<String, Integer> summarized = new LinkedHashMap<String, Integer>();
		DWSourceAppLoopProcessor<String, Integer> processor = new DWSourceAppLoopProcessor<String, Integer>() {

			@Override
			protected void beforeUnitProcess(DWSourceAppProcessContext<String, Integer> context) {
				if ("skipped".equals(context.getAppId())) {
					context.skipProcess();
				}
			}

			@Override
			public Integer unitProcess(String appId, List<String> srcList) {
				ranAs.add(DWSourceAppAwareUtils.getCurrentAppId());
				return srcList.size();
			}

			@Override
			public void summary(Map<String, Integer> processResult) {
				summarized.putAll(processResult);
			}
		};
		// erp gets a and d (2 records), skipped gets b and is dropped, and dap gets c (1 record).
		// Each unit runs as its own app rather than crm, in the order each app first appears.
		Map<String, Integer> result = processor.process(Arrays.asList("erp:a", "skipped:b", "dap:c", "erp:d"), r -> r.split(":")[0]);

		Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
		expected.put("erp", 2);
		expected.put("dap", 1);
		assertEquals(expected, result);
		assertEquals(expected, summarized);
		assertEquals(Arrays.asList("erp", "dap"), ranAs);
		assertEquals("crm", DWSourceAppAwareUtils.getCurrentAppId());
	}

	@Test
	public void beanNamesCarryTheGroupsAppId() {
		DWServiceAppAwareBeanNameGenerator generator = new DWServiceAppAwareBeanNameGenerator();
		// The name is the group's app id, a hyphen, and the class name. Passing a Class uses the
		// class it names.
		assertEquals("erp-java.util.ArrayList", generator.generateBeanName(new ArrayList<String>(), "stock"));
		assertEquals("crm-java.lang.String", generator.generateBeanName(String.class, "customer"));
	}
}
