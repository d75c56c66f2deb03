/*
 * Adds a delete button to the full-screen viewer for local images. A delete removes the current
 * path from the shared urls list and announces it with the caller-chosen action. It then closes
 * the viewer when nothing is left, or otherwise refreshes the pages and counter.
 */
package com.ralroren.ralroren.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralroren.ralroren.R;

/**
 * 查看本地图片并可删除：删除时把 extra "action" 广播出去（本地广播和全局广播各一次），extra "path" 为删除的路径
 */
public class AlertActivity4Local extends AlertActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View del = findViewById(R.id.del);
        del.setVisibility(View.VISIBLE);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap when the list is already empty.
                if (urls.isEmpty()) {
                    return;
                }
                // Removal comes before the broadcast so the path sent is the one just taken out;
                // for example, deleting index 2 of 3 leaves two pages.
                String path = urls.remove(viewPager.getCurrentItem());
                Intent intent = new Intent(getIntent().getStringExtra("action")).putExtra("path", path);
                LocalBroadcastManager.getInstance(AlertActivity4Local.this).sendBroadcast(intent);
                // Sent a second time through the system so that receivers registered with the
                // context, not only with the local manager, see it too.
                sendBroadcast(intent);
                if (urls.isEmpty()) {
                    finish();
                } else {
                    refresh();
                }
            }
        });
    }
}
