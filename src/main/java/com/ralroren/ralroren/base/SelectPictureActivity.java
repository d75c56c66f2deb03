/*
 * Lets the user pick up to maxNum images from the media store and returns their paths.
 * loadPictures fills dirs once, newest first, with ALL holding every image and one entry for each
 * parent folder name. showDir points shown at the chosen entry, and both adapters draw from shown,
 * dirs, currentDir and selected. Because selected holds paths, picks survive switching folders,
 * and the grid's check marks and the done button are redrawn after every tap.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralroren.ralroren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选图：extra "intent_max_num" 为最多可选张数（默认 9）；
 * 完成时 RESULT_OK，extra "intent_selected_picture" 为所选图片的绝对路径 ArrayList&lt;String&gt;
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener {
    private static final String ALL = "所有图片";

    /**
     * If the extra is zero or negative, every tap is over the limit, so nothing can be picked.
     */
    private int maxNum;
    /** 目录名 -> 图片路径，ALL 为全部 */
    private final Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
    /**
     * After showDir this is the list stored in dirs for currentDir itself, not a copy.
     */
    private List<String> shown = new ArrayList<String>();
    private String currentDir = ALL;
    /**
     * Paths in the order they were picked; this same list is put in the result.
     */
    private final ArrayList<String> selected = new ArrayList<String>();

    private GridView gridView;
    private ListView dirListView;
    private TextView btnSelect;
    private TextView btnOk;
    private final PictureAdapter pictureAdapter = new PictureAdapter();
    private final DirAdapter dirAdapter = new DirAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_picture);
        maxNum = getIntent().getIntExtra("intent_max_num", 9);
        gridView = (GridView) findViewById(R.id.gridview);
        dirListView = (ListView) findViewById(R.id.listview);
        btnSelect = (TextView) findViewById(R.id.btn_select);
        btnOk = (TextView) findViewById(R.id.btn_ok);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        gridView.setAdapter(pictureAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = shown.get(position);
                // Tapping a picked image unpicks it even at the limit. For example, with maxNum 9
                // and 9 picked, a new image only shows the toast, while tapping a picked one drops
                // the count to 8.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxNum) {
                    Toast.makeText(SelectPictureActivity.this, "最多选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                pictureAdapter.notifyDataSetChanged();
                updateOk();
            }
        });
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dirs is a LinkedHashMap, so rebuilding the key list gives the same order as
                // DirAdapter.getItem, with ALL at position 0.
                currentDir = new ArrayList<String>(dirs.keySet()).get(position);
                showDir();
                dirListView.setVisibility(View.GONE);
            }
        });
        // dirs must be filled before showDir reads currentDir, and the buttons must be bound
        // before showDir and updateOk set their text.
        loadPictures();
        showDir();
        updateOk();
    }

    /** 按修改时间倒序读出相册中的图片，并按所在目录分组 */
    private void loadPictures() {
        List<String> all = new ArrayList<String>();
        dirs.put(ALL, all);
        // Reads only the file path column, ordered by modification time with the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // With no cursor, ALL stays empty: the grid shows nothing and the folder list shows ALL
        // with a count of 0.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File parent = path == null ? null : new File(path).getParentFile();
            // Rows with no path or no parent folder are skipped and are not counted in ALL either.
            if (parent == null) {
                continue;
            }
            all.add(path);
            // Grouped by folder name alone, so folders with the same name at different paths share
            // one entry.
            List<String> dir = dirs.get(parent.getName());
            if (dir == null) {
                dir = new ArrayList<String>();
                dirs.put(parent.getName(), dir);
            }
            dir.add(path);
        }
        cursor.close();
    }

    private void showDir() {
        shown = dirs.get(currentDir);
        btnSelect.setText(currentDir);
        pictureAdapter.notifyDataSetChanged();
        dirAdapter.notifyDataSetChanged();
    }

    private void updateOk() {
        btnOk.setText("完成(" + selected.size() + "/" + maxNum + ")");
        // Disabled while nothing is picked, so an empty result cannot be returned; the text shows
        // picked over max, for example 3 and 9.
        btnOk.setEnabled(!selected.isEmpty());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            // selected goes through the Serializable overload of putExtra; btn_back or the back
            // key leaves RESULT_CANCELED with no data.
            setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", selected));
            finish();
        } else if (id == R.id.btn_select) {
            // Shows or hides the folder list; choosing a folder hides it again.
            dirListView.setVisibility(dirListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private static void showImage(String path, ImageView iv) {
        ImageLoader.getInstance().displayImage("file://" + path, iv);
    }

    class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_item_picture, parent, false);
            }
            String path = shown.get(position);
            // Both the image and the check mark are set on every call because rows are recycled;
            // the check mark comes from selected.
            showImage(path, (ImageView) convertView.findViewById(R.id.iv));
            ((ImageView) convertView.findViewById(R.id.check)).setImageResource(selected.contains(path)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            return convertView;
        }
    }

    class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return new ArrayList<String>(dirs.keySet()).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_dir_item, parent, false);
            }
            String name = (String) getItem(position);
            List<String> paths = dirs.get(name);
            ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
            // Each folder entry gets its first path when it is created, so only ALL can be empty,
            // and then it shows no thumbnail.
            if (!paths.isEmpty()) {
                showImage(paths.get(0), image);
            }
            ((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(paths.size() + "张");
            // Marks the folder shown now; INVISIBLE, unlike GONE, keeps the view's space in the
            // row.
            convertView.findViewById(R.id.choose).setVisibility(name.equals(currentDir) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
