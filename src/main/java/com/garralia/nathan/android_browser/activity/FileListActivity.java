/*
 * Shows a list of downloaded-file records passed in through the launching intent, titled by the
 * "type" extra. Tapping a row opens its attribute screen; in edit mode, rows show checkboxes and
 * can be selected and deleted. hideCheckBox is the shared mode flag: the row click listener, the
 * adapter's getView and edit() all read it, and delete() sets it back to browse mode. Selection
 * lives in each bean's select flag, which select(), the row click listener, the adapter and
 * delete() all read or change. Deletion first asks for write-external-storage permission through
 * AndPermission with request code 1. When it is granted, delete() removes the selected entries
 * from the list, from disk and from the DAO by path.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadedDao;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.NomalUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvSelect;
    private TextView tvDelete;
    private TextView tvEdit;
    private TextView tvBottomEdit;
    /**
     * Cleared before this screen opens the attribute screen or finishes, so onPause then skips
     * DayOrNightUtils.recover; onRestart sets it back to true.
     */
    private boolean homeflag = true;

    private MyAdapter mAdapter;
    /**
     * True is browse mode, where a row tap opens the attribute screen and checkboxes are GONE;
     * false is edit mode, where a tap toggles selection.
     */
    private boolean hideCheckBox = true;//默认是不显示且隐藏
    /**
     * Flipped by select() and cleared by delete(); when true, the next tap on tvSelect clears every
     * selection instead of selecting all.
     */
    private boolean allCheckBoxChecked = false;//第一次点击全选
    private FileDownLoadedDao fileDownLoadedDaoInstance;
    /**
     * Replaced in initData by the list from the extras; the adapter reads this field on every
     * call, so changes show after notifyDataSetChanged.
     */
    private ArrayList<FileDownLoadedBean> fileList = new ArrayList<>();
    /**
     * Both callbacks act only for request code 1, the code that checkPermission sends.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == 1) {
                delete();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (requestCode == 1) {
                Toast.makeText(FileListActivity.this, getString(R.string.delete_failed_open_write), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListenr();

    }

    private void initView() {

        setContentView(R.layout.activity_file_list);
        tvTitle = (TextView) findViewById(R.id.tv_title_file_list_activity);
        listView = (ListView) findViewById(R.id.listview_file_list_activity);
        tvBack = (TextView) findViewById(R.id.tv_back_file_list_activity);
        tvSelect = (TextView) findViewById(R.id.tv_select_file_list_activity);
        tvDelete = (TextView) findViewById(R.id.tv_delete_file_list_activity);
        tvEdit = (TextView) findViewById(R.id.tv_edit_file_list_activity);
        tvBottomEdit = (TextView) findViewById(R.id.tv_bottom_edit_file_list_activity);

    }


    private void initData() {
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);

        Bundle bundle = getIntent().getExtras();

        // The extras must carry an ArrayList of FileDownLoadedBean under "fileList", because the
        // cast is unchecked and the adapter reads this list directly.
        fileList = (ArrayList<FileDownLoadedBean>) bundle.getSerializable("fileList");
        String title = bundle.getString("type");
        tvTitle.setText(title);
        // The adapter is created after fileList is assigned, since getCount and getView read the
        // field itself.
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);


    }


    private void initListenr() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hideCheckBox) {//默认系统不显示
                    FileDownLoadedBean bean = fileList.get(position);
                    //查看文件详情
                    Intent intent = new Intent(FileListActivity.this, FileAttributeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileBean", bean);
                    intent.putExtras(bundle);
                    // Leaving for the attribute screen clears homeflag so the following onPause
                    // does not call DayOrNightUtils.recover.
                    startActivityForResult(intent, 0);
                    homeflag = false;
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


                } else {
                    //如果显示出来了，搞一个选定，多选
                    FileDownLoadedBean bean = fileList.get(position);
                    if (bean != null) {
                        // Only this row's checkbox is updated, not the whole list; setChecked
                        // fires the listener attached in getView, which recounts the selection for
                        // the delete label.
                        bean.setSelect(!bean.isSelect());
                        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select_file_item);
                        cb.setChecked(bean.isSelect());
                        // Counts the selected beans to set the delete button colour, e.g. 2 of 5
                        // selected gives the dark #303030 and 0 gives the grey #d9d9d9.
                        ArrayList<FileDownLoadedBean> infoList = new ArrayList<>();
                        for (int i = 0; i < fileList.size(); i++) {
                            if (fileList.get(i).isSelect()) {
                                infoList.add(fileList.get(i));
                            }
                        }
                        if (infoList.size() > 0) {//有选中项时删除按钮高亮
                            tvDelete.setTextColor(Color.parseColor("#303030"));
                        } else {
                            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
                        }
                    }
                }
            }
        });
        tvBack.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvBottomEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top and bottom edit buttons both call edit(), which toggles the mode.
            case R.id.tv_back_file_list_activity:
                back();
                break;
            case R.id.tv_bottom_edit_file_list_activity:
                edit();
                break;
            case R.id.tv_delete_file_list_activity:
                // Deletion waits for the storage permission; delete() runs from
                // permissionListener.onSucceed.
                checkPermission();
                break;
            case R.id.tv_edit_file_list_activity:
                edit();
                break;
            case R.id.tv_select_file_list_activity:
                select();
                break;
        }
    }

    private void delete() {
        // Gathers the beans whose select flag is set; with none selected, nothing below runs.
        ArrayList<FileDownLoadedBean> infoList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).isSelect()) {
                infoList.add(fileList.get(i));
            }
        }
        if (infoList.size() > 0) {//删除按钮可用
            // The list is updated and redrawn first. infoList still holds the removed beans, so
            // the file and database deletions below can use their paths. hideCheckBox returns the
            // screen to browse mode.
            fileList.removeAll(infoList);//移除这些选中的
            hideCheckBox = true;
            mAdapter.notifyDataSetChanged();
            deleteFile(infoList);                //删除文件列表中多条数据
            // Database rows are removed by file path, one call per deleted bean.
            fileDownLoadedDaoInstance = FileDownLoadedDao.getInstance(getApplicationContext());

            for (int i = 0; i < infoList.size(); i++) {
                fileDownLoadedDaoInstance.delete(infoList.get(i).getPath());//删除数据库里边的几条数据
            }

            tvDelete.setText(R.string.delete);
            tvDelete.setVisibility(View.GONE);
            tvSelect.setVisibility(View.GONE);
            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
            // Nothing is left selected, so the next select-all tap selects again.
            allCheckBoxChecked = false;
            tvSelect.setText(R.string.select_all);

        }
    }

    /**
     * Only paths that exist and are regular files are deleted; directories and missing paths are
     * skipped.
     */
    private void deleteFile(ArrayList<FileDownLoadedBean> infoList) {
        for (int i = 0; i < infoList.size(); i++) {
            FileDownLoadedBean info = infoList.get(i);
            File file = new File(info.getPath());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Binds fileList rows to item_file views and shows or hides each checkbox from hideCheckBox.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final FileDownLoadedBean bean = fileList.get(position);
            // A new row view is inflated only when no recycled one is given; its ViewHolder is
            // kept in the tag so later bindings skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(FileListActivity.this, R.layout.item_file, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_file_item);
                holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_file_item);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_file_item);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size_file_item);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_file_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view still carries the listener from its previous binding, so this call
            // can fire it; that listener only recounts fileList, so the delete label stays
            // consistent.
            holder.checkBox.setChecked(bean.isSelect());
            if (hideCheckBox) {
                holder.checkBox.setVisibility(View.GONE);

            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            String name = bean.getName();
            int size = bean.getSize();

            //名称
            holder.tvName.setText(name);
            //格式化大小
            holder.tvSize.setText(NomalUtils.getPrintSize(size));
            //时间
            holder.tvTime.setText(bean.getTime());

            //选中状态变化时，更新删除按钮上的选中个数
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts selections across the whole list, not just this row, e.g. 3 selected
                    // beans give the delete string followed by "3".
                    int count = 0;
                    for (FileDownLoadedBean bean : fileList) {
                        if (bean.isSelect()) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        tvDelete.setText(getString(R.string.delete) + count);
                    } else {
                        tvDelete.setText(getString(R.string.delete));
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            public CheckBox checkBox;
            public ImageView ivType;
            public TextView tvName;
            public TextView tvSize;
            public TextView tvTime;
        }
    }

    private void edit() {
        // Selection flags are not cleared here, so beans selected before leaving edit mode are
        // still selected when it is entered again.
        hideCheckBox = !hideCheckBox;
        if (hideCheckBox) {//不显示了才是恢复
            tvBottomEdit.setVisibility(View.GONE);
            tvSelect.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        } else {
            tvBottomEdit.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void select() {
        //取反正好处理
        allCheckBoxChecked = !allCheckBoxChecked;
        // Because the flag flips first, the first tap selects all and the label switches to
        // unselect_all; the next tap clears all.
        tvSelect.setText(allCheckBoxChecked ? getString(R.string.unselect_all) : getString(R.string.select_all));
        for (int i = 0; i < fileList.size(); i++) {
            FileDownLoadedBean bean = fileList.get(i);
            bean.setSelect(allCheckBoxChecked);
            mAdapter.notifyDataSetChanged();
        }
        if (allCheckBoxChecked) {
            // Every bean is now selected, so the count is the list size, e.g. 4 rows give the
            // delete string followed by "4".
            tvDelete.setText(getString(R.string.delete) + fileList.size());
            tvDelete.setTextColor(Color.parseColor("#303030"));
        } else {
            tvDelete.setText(getString(R.string.delete));
            tvDelete.setTextColor(Color.parseColor("#d9d9d9"));
        }

    }

    private void checkPermission() {
        // Request code 1 matches the check in permissionListener, which receives the grant or
        // denial.
        AndPermission.with(FileListActivity.this)
                .requestCode(1)
                .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(permissionListener)
                .start();
    }

    private void back() {
        // Result code 0 has the same value as Activity.RESULT_CANCELED.
        setResult(0);
        finish();
        // homeflag is cleared after finish() but before onPause runs, so recover is skipped when
        // the screen closes itself.
        homeflag = false;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onPause() {
        // homeflag is still true only when the pause comes from neither back() nor opening the
        // attribute screen, and only then is the day/night mode recovered.
        if (homeflag) {
            DayOrNightUtils.recover(FileListActivity.this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Coming back to the foreground reapplies the mode and sets homeflag again for the next
        // pause.
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // back() finishes with result 0, and the key event is still passed on to the
                // superclass afterwards.
                back();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
