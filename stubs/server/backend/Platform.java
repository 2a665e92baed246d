// Stand-in for the app's backend: platform config, protocol and article texts, help, feedback,
// cooperation requests and version info of the in-memory test server.
package backend;

import static backend.BackendServer.blank;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;

import backend.BackendServer.Req;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Platform {
    final List<Map<String, Object>> feedback = new ArrayList<>(), cooperation = new ArrayList<>();

    Platform(BackendServer s) {
        JsonObject data = s.catalog.data;
        s.on("v1/app/platform/getSwitchConfig", true, r -> data.get("switchConfig"));
        s.on("v1/app/platform/getPlatform", true, r -> data.get("platform"));
        s.on("v1/app/protocol/list", true, r -> Catalog.each(data.getAsJsonArray("protocols"),
                e -> obj("flag", Req.str(e.getAsJsonObject(), "flag"), "content", Req.str(e.getAsJsonObject(), "content"))));
        s.on("v1/app/essay/list", true, r -> Catalog.each(data.getAsJsonArray("essays"),
                e -> obj("name", Req.str(e.getAsJsonObject(), "name"), "flag", Req.str(e.getAsJsonObject(), "flag"),
                        "content", Req.str(e.getAsJsonObject(), "content"))));
        s.on("v1/app/essay/get", true, r -> {
            String flag = r.need("essayEnum", "文章");
            for (JsonElement e : data.getAsJsonArray("essays")) {
                if (flag.equals(Req.str(e.getAsJsonObject(), "flag"))) return e;
            }
            throw fail("文章不存在");
        });
        s.on("v1/app/help/list", true, r -> data.get("help"));
        s.on("v1/app/feedback/add", false, r -> {
            String content = r.need("content", "反馈内容");
            if (content.length() > 500) throw fail("反馈内容不能超过500字");
            feedback.add(obj("userId", r.user().id, "content", content, "phone", r.str("phone"), "img", r.str("img"), "time", s.now()));
            s.log("feedback from " + r.user.id + ": " + content);
            return null;
        });
        s.on("v1/app/cooperate/add", false, r -> {
            String content = r.need("content", "合作内容"), name = r.need("name", "姓名"), phone = r.need("phone", "联系电话");
            int type = r.num("type", -1);
            if (type != 0 && type != 1) throw fail("请选择合作类型");
            cooperation.add(obj("userId", r.user == null ? 0 : r.user.id, "content", content, "name", name, "phone", phone,
                    "type", type, "time", s.now()));
            s.log("cooperation request from " + name + " (" + phone + ")");
            return null;
        });
        s.on("v1/app/version/get", true, r -> {
            if (!blank(r.str("phoneEnum")) && !"ANDROID".equals(r.str("phoneEnum"))) throw fail("不支持的平台");
            return data.get("version");
        });
    }
}
