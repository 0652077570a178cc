/*
 * Handles the reply to a correction-account request. It parses the body as JSON and starts the
 * given DifferenceSource with data.key only when code is 10000, data is present and
 * data.random_number equals the random value held here. Any other reply is dropped without a call.
 */
package app.difference;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DifferenceCallback implements Callback {
    public final DifferenceSource source;
    /**
     * The only random_number a reply may carry to start the source; a reply with any other value,
     * or none, is ignored.
     */
    public final String random;

    public DifferenceCallback(DifferenceSource source, String random) {
        this.source = source;
        this.random = random;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // string() reads the whole body in one go; a body that is not JSON is only
                // printed, and nothing is started.
                JSONObject json = new JSONObject(body.string());
                JSONObject data = json.optJSONObject("data");
                //服务器返回的随机数一致时，用账号启动差分服务
                if (json.optInt("code") == 10000 && data != null && random.equals(data.optString("random_number"))) {
                    source.start(data.optString("key"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
