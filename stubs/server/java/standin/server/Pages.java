// Stand-in for the app's own backend server, written from the app's callers (AppService, the
// screens that call it and the model classes they parse into). Not derived from any build or
// source of the real server. This file: the small HTML pages behind a bundle's url / editUrl.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Plain HTML pages the app opens in its web view: a widget's page (url) and its settings page (editUrl). */
final class Pages {
    private Pages() {}

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String bodyHtml) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;line-height:1.5}"
                + "input,textarea{width:100%;box-sizing:border-box;margin:4px 0 12px}td{padding:2px 8px}</style></head><body><h2>"
                + esc(title) + "</h2>" + bodyHtml + "</body></html>";
    }

    /** url: shows the brick and the parameters the app appended (__pid, __brickId, ...). */
    static StandInServer.Resp widget(Seed seed, StandInServer.Req r) {
        JsonObject b = seed.bundle(r.longParam("id", null));
        if (b == null) return StandInServer.Resp.html(404, page("未找到", "<p>组件不存在</p>"));
        StringBuilder rows = new StringBuilder("<table>");
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            rows.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td></tr>");
        }
        rows.append("</table>");
        return StandInServer.Resp.html(200, page(Seed.str(b, "title"), "<p>" + esc(Seed.str(b, "desc")) + "</p>" + rows));
    }

    /**
     * editUrl: GET shows a form over the bundle's defaultParams (current values of the item named by
     * __pid); POST saves them as the item's config.params, which the next dashboard detail carries.
     */
    static StandInServer.Resp edit(Seed seed, State state, StandInServer.Req r) {
        String pid = r.param("__pid");
        State.Item item = pid == null ? null : state.itemByPid(pid);
        JsonObject b = item == null ? null : seed.bundle(item.brickId);
        if (b == null) return StandInServer.Resp.html(404, page("未找到", "<p>没有这个桌面组件（缺少或未知的 __pid）</p>"));
        JsonObject defaults = b.has("defaultParams") ? b.getAsJsonObject("defaultParams") : new JsonObject();
        if (r.method.equals("POST")) {
            JsonObject params = new JsonObject();
            for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
                String v = r.param(d.getKey());
                if (v == null) continue;
                if (d.getValue().isJsonArray()) {
                    JsonArray list = new JsonArray();
                    for (String line : v.split("\\r?\\n")) if (!line.isBlank()) list.add(line.trim());
                    params.add(d.getKey(), list);
                } else {
                    params.add(d.getKey(), new JsonPrimitive(v));
                }
            }
            state.setItemParams(pid, params);
            return StandInServer.Resp.html(200, page("已保存", "<p>设置已保存，返回桌面下拉刷新即可看到。</p>"));
        }
        if (!r.method.equals("GET")) return StandInServer.Resp.html(405, page("不支持", "<p>请求方法不支持</p>"));
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"edit\"><input type=\"hidden\" name=\"__pid\" value=\"")
                .append(esc(pid)).append("\">");
        for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
            JsonElement cur = item.params.has(d.getKey()) ? item.params.get(d.getKey()) : d.getValue();
            form.append("<label>").append(esc(d.getKey())).append("</label>");
            if (d.getValue().isJsonArray()) {
                StringBuilder lines = new StringBuilder();
                if (cur.isJsonArray()) for (JsonElement e : cur.getAsJsonArray()) lines.append(e.getAsString()).append('\n');
                form.append("<textarea rows=\"6\" name=\"").append(esc(d.getKey())).append("\">").append(esc(lines.toString())).append("</textarea>");
            } else {
                form.append("<input name=\"").append(esc(d.getKey())).append("\" value=\"")
                        .append(esc(cur.isJsonPrimitive() ? cur.getAsString() : cur.toString())).append("\">");
            }
        }
        form.append("<button type=\"submit\">保存</button></form>");
        return StandInServer.Resp.html(200, page(Seed.str(b, "title") + " · 设置", form.toString()));
    }
}
