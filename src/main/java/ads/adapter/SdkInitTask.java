/*
 * Runs the SDK start-up sequence, filling fields of the shared AdQualityCore in a fixed order. It
 * sets log level, settings, test mode, lifecycle registration, session info, helper, storage,
 * SdkContext, event sender and main-thread service tasks, then the controller, manager, revenue
 * and session objects built from earlier ones. It finishes by updating the user id and completing
 * init. Any Throwable aborts the remaining steps, is reported, and reaches the init callback as
 * EXCEPTION_ON_INIT.
 */
package ads.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Map;
import java.util.UUID;

public final class SdkInitTask extends SafeRunnable {
    public final AdQualityCore core;
    public final ISAdQualityConfig config;
    public final String appKey;
    public final String defaultKey;
    public final Application application;
    public final Activity activity;

    public SdkInitTask(AdQualityCore core, ISAdQualityConfig config,
                String appKey, String defaultKey, Application application,
                Activity activity) {
        this.core = core;
        this.config = config;
        this.appKey = appKey;
        this.defaultKey = defaultKey;
        this.application = application;
        this.activity = activity;
    }

    @Override
    public final void doRun() {
        try {
            String userId = config.getUserId();
            ISAdQualityLogLevel logLevel = config.getLogLevel();
            // logLevel is written under the core's monitor, so code that locks core sees the new
            // value.
            synchronized (core) {
                core.logLevel = logLevel;
            }

            core.onInitStart();
            // A non-empty appKey takes priority over defaultKey, here and again in the session
            // info and helper init below.
            if (!TextUtils.isEmpty(appKey)) {
                String tag = StringFog.decrypt("", "");
                AdQualityLogger.log(tag, tag, StringFog.decrypt("", "") + appKey, true);
            } else {
                String tag = StringFog.decrypt("", "");
                AdQualityLogger.log(tag, tag, StringFog.decrypt("", "") + defaultKey, true);
            }
            // Requires a non-null application, because its context is dereferenced here.
            Settings.getInstance(this.application.getApplicationContext()).load();

            AdQualityCore.setTestMode(core, config.isTestMode());
            if (config.isTestMode()) {
                AdQualityLogger.warn(StringFog.decrypt("", ""),
                        StringFog.decrypt("", ""));
            }

            // Probes for an optional class; its absence is ignored.
            try {
                Class.forName(StringFog.decrypt("", ""));
            } catch (Throwable ignored) { }

            // A supplied activity is registered directly; otherwise the application's context is
            // registered if there is an application.
            if (activity != null) {
                LifecycleHelper.registerActivity(activity);
            } else {
                Context context = application;
                if (context != null) {
                    LifecycleHelper.registerContext(context.getApplicationContext());
                }
            }

            if (!TextUtils.isEmpty(appKey)) {
                AdQualityCore.getSessionInfo(core).appKey = appKey;
            } else {
                AdQualityCore.getSessionInfo(core).defaultKey = defaultKey;
            }
            AdQualityCore.getSessionInfo(core).initSource = config.getInitializationSource();
            AdQualityCore.getSessionInfo(core).coppa = config.getCoppa();
            AdQualityCore.getSessionInfo(core).deviceIdType = config.getDeviceIdType();

            if (config.getMetaData() != null) {
                SessionInfo sessionInfo = AdQualityCore.getSessionInfo(core);
                Map<String, String> metaData = config.getMetaData();
                // The existing metadata is cleared before the config's map is copied in, so it is
                // replaced rather than merged.
                sessionInfo.metaData.clear();
                if (metaData != null) {
                    sessionInfo.metaData.putAll(metaData);
                }
                // customValue is set only when that one key is present; the stored value itself
                // may be null.
                if (config.getMetaData().containsKey(StringFog.decrypt("", ""))) {
                    AdQualityCore.getSessionInfo(core).customValue = config.getMetaData()
                            .get(StringFog.decrypt("", ""));
                }
            }

            Context ctx = this.application.getApplicationContext();
            core.appContext = ctx;

            AdQualityHelper helper = AdQualityHelper.INSTANCE;
            helper.init(ctx, !TextUtils.isEmpty(appKey) ? appKey : defaultKey);

            core.processState = new ProcessStateTracker(ctx);
            core.storage = new PersistentStore(ctx, core.sdkConfig.key, new String(new char[]{}));

            // Starts SdkContext with a ConfigLoader bound to this task and the core's init
            // handler. The casts below require the singleton to be a MainThreadServices.
            SdkContext.getInstance().start(ctx, core.processState, core.sdkConfig,
                    new ConfigLoader(this), AdQualityCore.getInitHandler(core));

            core.eventSender = new AdEventSender(ctx, core.processState, core.sdkConfig.endpoint);

            final String sdkVersion = AppInfoUtil.getVersionName(ctx);
            SdkContext sdkContext = SdkContext.getInstance();
            AdStateUpdater stateUpdater = new AdStateUpdater(this, sdkVersion);
            MainThreadServices services = (MainThreadServices) sdkContext;
            Handler handler = services.handler;
            // Each service task is posted only if the services handler exists; with no handler,
            // AdStateUpdater and LifecycleTask never run.
            if (handler != null) {
                handler.post(new ServiceInitRunnable(services, stateUpdater));
            }
            SdkContext lifecycleContext = SdkContext.getInstance();
            LifecycleTask lifecycleTask = new LifecycleTask(this);
            MainThreadServices lifecycleServices = (MainThreadServices) lifecycleContext;
            Handler lifecycleHandler = lifecycleServices.handler;
            if (lifecycleHandler != null) {
                lifecycleHandler.post(new ServiceLifecycleRunnable(lifecycleServices, lifecycleTask));
            }

            AdQualityCore.setupContext(core, ctx);

            // The boolean argument records whether init was given an activity.
            core.adController = new AdController(ctx, AdQualityCore.getSessionInfo(core), core.sdkConfig,
                    this.activity != null, sdkVersion, new ReportCallbacks(this));

            // With no caller-set user id, the session is marked as generated and the config's
            // userId read earlier is replaced by the stored or new one.
            if (!config.isUserIdSet()) {
                AdQualityCore.getSessionInfo(core).generatedUserId = true;
                // Reuses a stored generated user id, or creates and stores a new one.
                AdController controller = core.adController;
                PersistentStore store = new PersistentStore(controller.context,
                        AdController.STORE_NAME, AdController.STORE_SUFFIX);
                String key = AdController.USER_ID_KEY;
                userId = store.get(key);
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString();
                    store.put(key, userId);
                }
            }

            // The state callback is attached only when tracking is enabled; the update callback
            // below is always attached.
            if (core.isTrackingEnabled()) {
                core.adController.setStateCallback(new AdEventSender2(this));
            }

            core.adController.setUpdateCallback(new ProcessCheckTask(this));

            core.adManager = new AdManager(core.eventSender, core.adController,
                    sdkVersion, new EventQueue(), new RequestCallback(this));

            AdManager adManager = core.adManager;
            ResponseCallback responseCallback = new ResponseCallback(this);
            // The response callback is installed on the manager's listeners after construction,
            // not through the constructor.
            adManager.listeners.responseCallback = responseCallback;

            core.revenueHolder = new RevenueHolder(core.adManager);

            core.sessionManager = new SessionManager(core.adController);

            AdQualityLogger.info(StringFog.decrypt("", ""),
                    StringFog.decrypt("", "") + core.sdkConfig.appId);

            // Passes the activity when there is one, otherwise the application context.
            core.updateUserId(this.activity != null ? this.activity : ctx, userId, true, false, true);

            // Lifecycle registration, sendPending and completion run last, after every component
            // above exists.
            AdQualityCore.registerLifecycle(core, ctx);
            AdQualityCore.sendPending(core);
            AdQualityCore.completeInit(core);
        } catch (Throwable t) {
            final String msg = StringFog.decrypt("", "");
            Logger.report(StringFog.decrypt("", ""), msg, t, true, false, true);
            AdQualityCore.notifyInitFailed(core.initCallback, ISAdQualityInitError.EXCEPTION_ON_INIT, msg);
        }
    }

}
