/*
 * Lists installed apps that have a launch intent, sorted by label, and lets the user copy the
 * chosen apps' components to the clipboard or save one app's icon as a PNG. onCreate shows a
 * progress dialog and starts a worker thread. That thread fills appListNoSelect through
 * getAppList, then posts message 1. On the main thread, the handler runs initRcy, which filters,
 * sorts, builds the adapter and dismisses the dialog, and then it reveals the button. appList and
 * the adapter's chosen positions share indexes, which copyDataToClipBoard and the click callbacks
 * rely on.
 */
package com.dravefen.appinfo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private List<AppInfo> mInfos = new ArrayList<>();
    private List<AppInfo> appList = new ArrayList<>();
    private boolean isSelectedAll = false;

    RecyclerView rcy;
    AppListAdapter adapter;
    private ProgressDialog m_Dialog;
    private RelativeLayout rlContent;
    private FloatingActionButton faButton;

    /**
     * A Handler built with no looper binds to the thread that constructs the activity, the main
     * thread, so initRcy and the view changes run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initRcy();
                    faButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    //当遇到需要权限的操作的时候，设置标记REQUEST_WRITE_EXTERNAL_STORAGE，标记值随便定义，你喜欢就好
    private int REQUEST_WRITE_EXTERNAL_STORAGE = 1111;
    private ArrayList<AppInfo> appListNoSelect = new ArrayList<>();

    //初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        rcy = (RecyclerView) findViewById(R.id.rcy_list);
        faButton = (FloatingActionButton) findViewById(R.id.faButton);
        // Hidden until initRcy has created the adapter, because the click path calls
        // adapter.getChooseItem().
        faButton.setVisibility(View.GONE);

        faButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.e("click","click");
                copyDataToClipBoard(v);
            }
        });

        // Indeterminate and not cancelable; initRcy dismisses it once the list is bound.
        m_Dialog = ProgressDialog.show(this, "老板稍等哒", "正在拼命加载APP列表哦~", true);

        // Loading labels and icons for every package is slow, so it runs off the UI thread; the
        // message is sent only after appListNoSelect is fully filled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAppList();
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }



    //获取APP列表
    private void getAllApp() {
        final PackageManager pm = getPackageManager();
        //获取手机内所有应用
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.queryIntentActivities(intent, 0);
    }

    /**
     * Adds one AppInfo per installed package, including packages with no launcher entry; for
     * those, getLaunchIntentForPackage returns null, which initRcy later uses to drop them.
     */
    private void getAppList() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            AppInfo appInfo = new AppInfo();
            appInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
            appInfo.setActivityName("");
            appInfo.setAppIntent(pm.getLaunchIntentForPackage(packageInfo.packageName));
            appListNoSelect.add(appInfo);
        }
        MLog.e("debug","debug1");
        MLog.e("app","app"+appListNoSelect.get(1).getName());
    }

    //初始化Recycleview
    private void initRcy() {
        //去除没有Activity的App
        for (int i = 0; i < appListNoSelect.size(); i++) {
            // Keeps only apps that can be launched, so every entry in appList has a non-null
            // intent and component.
            if ((appListNoSelect.get(i) != null) & (appListNoSelect.get(i).getAppIntent() != null)) {
                appList.add(appListNoSelect.get(i));
            }
        }


        //按照应用名称排序
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo appInfo, AppInfo t1) {
                Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
                return cmp.compare(appInfo.getName(), t1.getName());
            }
        });
        adapter = new AppListAdapter(MainActivity.this, appList);
        rcy.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        adapter.setRecyclerViewOnItemClickListener(new AppListAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                adapter.setSelectItem(position);

                if (appList.get(position).getAppIntent() != null) {
                    // Formats the name, the package and the launch component as an item line; it
                    // is only logged, not copied.
                    String comStr = "应用名：" + appList.get(position).getName()
                            + "\n应用包名：" + appList.get(position).getPackageName()
                            + "\nActivity:<item component=\"" + appList.get(position).getAppIntent().getComponent() + "\" drawable=\"\" />";

                    MLog.e("appinfo",comStr);
                }


            }

            @Override
            public boolean onItemLongClickListener(View view, int position) {
                // Converts the icon and passes the app's label as the file name; returning true
                // consumes the long press, so no click follows it.
                checkPermission(drawableToBitmap(appList.get(position).getIcon()),
                        appList.get(position).getName(),
                        Bitmap.CompressFormat.PNG);
                return true;
            }
        });
        rcy.setAdapter(adapter);
        m_Dialog.dismiss();
    }

    /**
     * drawable转化成bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // Any drawable that is not fully opaque keeps an alpha channel; opaque ones use RGB_565.
        // For example, a 48×48 icon takes 9216 bytes as ARGB_8888 and 4608 bytes as RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;         // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        // Sets the bounds to the whole bitmap so that draw fills the canvas at its intrinsic size.
        drawable.setBounds(0, 0, width, height);

        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }

    /**
     * 保存方法
     */
    private void checkPermission(Bitmap btm, String title, Bitmap.CompressFormat format) {
        //判断版本是6.0及以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请写入权限 REQUEST_WRITE_EXTERNAL_STORAGE，这个值你随便设置了。
            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // On API 23 and above, the file is written only if the write permission is already
                // granted; in the branch that requests it, this call saves nothing.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(MainActivity.this, "您未允许写入操作，将无法保存图片！", Toast.LENGTH_SHORT).show();//提示你权限这个东西友情缺失
                }
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);//申请权限，可申请多个权限，我这里只申请了一个
            } else {
                saveBitmap(btm, title, format);
            }
        } else {//6.0以下跳过权限申请
            saveBitmap(btm, title, format);
        }
    }

    /**
     * 保存bitmap到SD卡
     *
     * @param bitmap  要保存的图片
     * @param bitName 保存的图片名字
     * @param format  保存的图片格式
     */
    public void saveBitmap(Bitmap bitmap, String bitName, Bitmap.CompressFormat format) {
        // Creates the appinfo folder under the external storage root, along with any missing
        // parents; the result of mkdirs is not checked.
        File folderName = new File(Environment.getExternalStorageDirectory() + "/appinfo/");
        if (!folderName.exists()) folderName.mkdirs();
        // The extension is always .png; the only caller passes PNG. An existing file with the same
        // app label is overwritten.
        File file = new File(Environment.getExternalStorageDirectory() + "/appinfo/", bitName + ".png");
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect for this format.
            bitmap.compress(format, 100, out);
            out.close();
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    //复制至剪贴板
    private void copyDataToClipBoard(View v) {
        // Each chosen app adds a line that starts with a newline, so the text begins with "\n".
        // With no selection, an empty string is copied.
        String dataStr = "";
        List<Integer> dataList = adapter.getChooseItem();
        for (int i = 0; i < dataList.size(); i++) {
            // The chosen positions index appList, the same list the adapter was built with.
            if (appList.get(dataList.get(i)).getAppIntent() != null) {
                dataStr+="\n<item component=\"" + appList.get(dataList.get(i)).getAppIntent().getComponent() + "\" drawable=\"\" />";
            }
        }
        MLog.e("dataStr","data:"+dataStr);


        ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); //获取系统剪贴板
        c.setText(dataStr);
        Snackbar.make(v, "所选内容已经复制到粘贴板咯!", Snackbar.LENGTH_SHORT).show();
    }

    //菜单创建
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select:
                if (adapter != null) {
                    // isSelectedAll mirrors the toggle. It flips only once the adapter exists, so
                    // before loading finishes the item does nothing but is still reported as
                    // handled.
                    if (isSelectedAll) {
                        adapter.setUnSelectAllItem();
                        item.setTitle("全选");
                    } else {
                        adapter.setSelectAllItem();
                        item.setTitle("取消全选");
                    }
                    isSelectedAll = !isSelectedAll;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
