// Stand-in for the tool SDK's service base. The assistant that binds it is the host's: onBind gives
// a ToolBinder that lists this service's tools (made once by onCreateTools) and runs one by name
// with its JSON arguments.
package com.lorlarix.apptoolsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.List;

public abstract class AppToolProviderService extends Service {
    private List<AppTool> tools;

    protected abstract List<AppTool> onCreateTools();

    private synchronized List<AppTool> tools() {
        if (tools == null) {
            tools = onCreateTools();
        }
        return tools;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ToolBinder();
    }

    public final class ToolBinder extends Binder {
        public List<AppTool> getTools() {
            return tools();
        }

        public AppResult call(String name, JSONObject args) {
            for (AppTool tool : tools()) {
                if (tool.getName().equals(name)) {
                    return tool.execute(new ToolArgs(args));
                }
            }
            return AppResult.error("unknown tool: " + name);
        }
    }
}
