// Stand-in for DSBridge (not served by any registry): a working replacement of its JS bridge, written from this app's callers.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    public static final String BRIDGE_NAME = "_dsbridge";
    private static final String INTERNAL_NAMESPACE = "_dsb";

    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }

    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JavascriptCloseWindowListener closeWindowListener;

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
        addJavascriptObject(new InternalApi(), INTERNAL_NAMESPACE);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        closeWindowListener = listener;
    }

    /**
     * Unlike DSBridge, which holds calls until the page's bridge has initialised and adds a
     * callback id, this stub sends each call at once with only method and args.
     */
    public void callHandler(String method, Object[] args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(JSONObject.wrap(arg));
        }
        evaluate("window._handleMessageFromNative({\"method\":" + JSONObject.quote(method) + ",\"args\":" + array + "})");
    }

    @JavascriptInterface
    public String call(String method, String argsJson) {
        int dot = method.lastIndexOf('.');
        Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        try {
            JSONObject args = new JSONObject(argsJson);
            Object data = args.opt("data");
            String callback = args.optString("_dscbstub", null);
            Method async = find(target, name, Object.class, CompletionHandler.class);
            if (async != null) {
                async.invoke(target, data, (CompletionHandler<Object>) value -> {
                    if (callback != null) {
                        evaluate(callback + "(" + toJson(value) + ")");
                    }
                });
                return "{\"code\":0}";
            }
            Method sync = find(target, name, Object.class);
            if (sync == null) {
                return "{\"code\":-1,\"data\":" + JSONObject.quote("no such method: " + method) + "}";
            }
            return "{\"code\":0,\"data\":" + toJson(sync.invoke(target, data)) + "}";
        } catch (Exception e) {
            return "{\"code\":-1,\"data\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    private static Method find(Object target, String name, Class<?>... types) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null || wrapped == JSONObject.NULL) {
            return "null";
        }
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    private void evaluate(String script) {
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private class InternalApi {
        @JavascriptInterface
        public void closePage(Object ignored) {
            // DSBridge closes the page through the Activity's onBackPressed when no listener is
            // set or onClose returns true; this stub only calls onClose, with no null check, and
            // drops its result.
            mainHandler.post(() -> closeWindowListener.onClose());
        }
    }
}
