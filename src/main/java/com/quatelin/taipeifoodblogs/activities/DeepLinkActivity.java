package com.quatelin.taipeifoodblogs.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quatelin.taipeifoodblogs.R;

public class DeepLinkActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(5);

    setContentView(R.layout.activity_deep_link);

    // A blog id in the extras opens that blog directly.
    if (getIntent() != null && getIntent().getExtras() != null &&
        getIntent().getExtras().containsKey("blog_id")) {
      String blogId = getIntent().getExtras().getString("blog_id");
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("ifoodietw://ifoodietw/blogs/" + blogId + "?showRestaurant=true"));
      // Setting the package keeps the forwarded intent from resolving to another app that handles
      // the same scheme.
      intent.setPackage("com.quatelin.taipeifoodblogs");
      startActivity(intent);
      finish();
      return;
    }

    Uri deepLinkUri = getIntent().getData();
    String path = deepLinkUri.getEncodedPath();
    // Any text after the first "-" (the slug) is dropped before splitting on "/". For example,
    // "/blog/5884c445-%E..." becomes ["", "blog", "5884c445"]. A bare "/" splits to an empty array
    // because String.split removes trailing empty strings.
    String[] pathArray = path.split("-")[0].split("/");
    if (pathArray.length == 0) {
      // goto drawer explicitly
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ifoodietw://ifoodietw/drawer"));
      intent.setPackage("com.quatelin.taipeifoodblogs");
      startActivity(intent);
      finish();
      return;
    }
    // The last segment is taken as the id, e.g. "5884c445" in the example above.
    String targetValue = pathArray[pathArray.length - 1];

    Intent intent;
    if (path.startsWith("/restaurant/")) {
      String val = deepLinkUri.getQueryParameter("show_card");
      // The show_card value is re-encoded because it is pasted into a new URI string.
      String queryStr = (val != null) ? "?show_card=" + Uri.encode(val) : "";
      intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("ifoodietw://ifoodietw/restaurants/" + targetValue + queryStr));
    } else if (path.startsWith("/c/list/p")) {
      intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("ifoodietw://ifoodietw/articles/" + targetValue));
    } else if (path.startsWith("/post/") || path.startsWith("/blog/") ||
        path.startsWith("/blog_share/")) {
      // /blog/5884c4451106a4001254332d-%E...
      // /blog/5884c4451106a4001254332d
      // /blog_share/xxxx
      // ifoodietw://ifoodietw/blogs/......?showRestaurant=true
      intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("ifoodietw://ifoodietw/blogs/" + targetValue + "?showRestaurant=true"));
    } else if (path.startsWith("/explore/")) {
      String query = "", cityName = "";
      // For "/explore/taipei/ramen", pathArray is ["", "explore", "taipei", "ramen"]. That gives
      // cityName "taipei" and query "ramen", so the result is keyword=ramen&cityName=taipei.
      if (!path.startsWith("/explore/list") && pathArray.length > 2) {
        cityName = pathArray[2];
      }
      if (pathArray.length > 3 && !pathArray[3].startsWith("list")) {
        query = pathArray[3];
      }
      // The keyword is the fourth segment followed by the last segment past it unless that is
      // "list"
      String lastPath = pathArray[pathArray.length - 1];
      String uriString = String.format("ifoodietw://ifoodietw/search/?" +
          "keyword=%s%s&cityName=%s", query, pathArray.length > 4 && !lastPath.equals("list") ? lastPath : "", cityName);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    } else {
      // Any path that matches no prefix is handed to the in-app webview, with the full original
      // link encoded as the uri parameter.
      String uriString = String.format("ifoodietw://ifoodietw/webview?uri=%s",
          Uri.encode(deepLinkUri.toString()));
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    }

    intent.setPackage("com.quatelin.taipeifoodblogs");
    startActivity(intent);
    // Finishing right away keeps this routing activity out of the back stack.
    finish();
  }
}
