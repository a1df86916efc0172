package com.quatelin.taipeifoodblogs.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.quatelin.taipeifoodblogs.R;

public class GetBlogDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_get_blog_detail);

        // "drawer" is used only by the empty-path fallback; every other branch builds its own
        // target.
        String path = "drawer";
        // A "blog_id" extra wins over any data URI and goes straight to the blog detail.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("blog_id")) {
            String id = getIntent().getExtras().getString("blog_id");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/blogs/" + id + "?showRestaurant=true"));
            // Restricting the package makes the VIEW intent resolve only to this app's activities,
            // so no chooser is shown.
            intent.setPackage("com.quatelin.taipeifoodblogs");
            startActivity(intent);
            finish();
            return;
        } else {
            Uri data = getIntent().getData();
            String encodedPath = data.getEncodedPath();

            // path segments of the part before the first "-"
            String[] paths = encodedPath.split("-")[0].split("/");
            // check array size
            if (paths.length == 0) {
                // fallback to drawer
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/" + path));
                intent.setPackage("com.quatelin.taipeifoodblogs");
                startActivity(intent);
                finish();
                return;
            }

            // The ID is the last "/" segment before the first "-". For example,
            // "/blog/12345-some-title" becomes "/blog/12345", which splits to ["", "blog",
            // "12345"], giving "12345". A path of "/" splits to an empty array, which is why the
            // check above comes first.
            String id = paths[paths.length - 1];
            if (encodedPath.startsWith("/restaurant/")) {
                String showCard = data.getQueryParameter("show_card");
                // The show_card value is re-encoded with Uri.encode, and the query is left off
                // when the parameter is absent.
                path = "restaurants/" + id + (showCard == null ? "" : "?show_card=" + Uri.encode(showCard));

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/" + path));
                intent.setPackage("com.quatelin.taipeifoodblogs");
                startActivity(intent);
                finish();
                return;
            } else if (encodedPath.startsWith("/c/list/p")) {
                // The article ID is the same last segment that was taken as the id.
                String videoId = paths[paths.length - 1];
                path = "articles/" + videoId;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/" + path));
                intent.setPackage("com.quatelin.taipeifoodblogs");
                startActivity(intent);
                finish();
                return;
            } else if (!encodedPath.startsWith("/post/") && !encodedPath.startsWith("/blog/") && !encodedPath.startsWith("/blog_share/")) {
                // /explore/<city>/<zone>/<keyword>
                if (encodedPath.startsWith("/explore/")) {
                    String cityName = "";
                    // Index 0 is the empty string before the leading "/" and index 1 is "explore",
                    // so the city is index 2 and the zone is index 3.
                    if (!encodedPath.startsWith("/explore/list") && paths.length > 2) {
                        cityName = paths[2];
                    }
                    String zoneName = "";
                    if (paths.length > 3 && !paths[3].startsWith("list")) {
                        zoneName = paths[3];
                    }
                    // The keyword is a segment past the zone; a trailing "list" segment means no
                    // keyword.
                    String search = paths.length > 4 ? paths[paths.length - 1] : "";
                    if (search.equals("list")) {
                        search = "";
                    }
                    // The zone and keyword are joined with no separator and inserted as raw
                    // encoded segments. For example, "/explore/taipei/xinyi/noodles" gives keyword
                    // "xinyinoodles" with cityName "taipei".
                    String url = String.format("ifoodietw://ifoodietw/search/?keyword=%s%s&cityName=%s", zoneName, search, cityName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.quatelin.taipeifoodblogs");
                    startActivity(intent);
                    finish();
                    return;
                }
                // Any other path opens in the in-app webview, with the full original URI encoded
                // into the uri query parameter.
                String url = String.format("ifoodietw://ifoodietw/webview?uri=%s", Uri.encode(data.toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.quatelin.taipeifoodblogs");
                startActivity(intent);
                finish();
                return;
            } else {
                // Paths under /post/, /blog/ and /blog_share/ all lead to the blog detail for the
                // extracted id.
                path = "blogs/" + id + "?showRestaurant=true";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/" + path));
            intent.setPackage("com.quatelin.taipeifoodblogs");
            startActivity(intent);
            finish();
            return;
        }
    }
}
