/*
 * Renders the recommended-app list. Each row shows an icon, name, size and description, a reward
 * status line, and an action/cancel button pair. getView first resets the buttons and calls
 * bindStatus, which sets the status text and action button from the claim steps. It then overrides
 * the button based on install state, downloaded state, and the download-task map shared with the
 * owner, which is keyed by APK path. The action button's click handler chooses what to do from its
 * current label: start a download, install the APK, or request the next step reward and redraw the
 * list on success.
 */
package com.alretec.reader.adapter.shelf2;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.RequestCallback;
import com.alretec.reader.entities.AppRecomEntity;
import com.alretec.reader.models.AppRecomMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.Logger;
import com.alretec.reader.util.ToastUtil;
import com.alretec.reader.views.Base2345ImageView;
import com.alneria.download.DownloadManager;
import com.alneria.download.DownloadTask;
import com.alneria.download.DownloadUtils;
import com.alneria.download.TaskStatusHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 推荐应用Adapter
 */
public class AppRecomAdapter extends BaseAdapter
{

    /**
     * Rows to display. While it is null the adapter reports zero rows.
     */
    private ArrayList<AppRecomEntity> apps;

    private Context context;

    /**
     * Map from APK file path to download task, supplied by the owner. getView reads it to show
     * download progress and removes entries for apps that are already installed or downloaded, so
     * rendering changes the caller's map.
     */
    private Map<String, DownloadTask> downloadTasks;

    public void setDownloadTasks(Map<String, DownloadTask> downloadTasks)
    {
        this.downloadTasks = downloadTasks;
    }

    /**
     * The list is kept by reference, not copied, and the view is redrawn right away.
     */
    public void setApps(ArrayList<AppRecomEntity> apps)
    {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public ArrayList<AppRecomEntity> getApps()
    {
        return apps;
    }

    public AppRecomAdapter(Context cx)
    {
        this.context = cx;
    }

    @Override
    public int getCount()
    {
        return (apps == null) ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getApp(position);
    }

    public AppRecomEntity getApp(int position)
    {
        // Returns null only when no list is set. An out-of-range position still throws from
        // ArrayList.get.
        return (apps != null) ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A missing list or a null entry makes getView return null for that position.
        if (apps != null && apps.get(position) != null)
        {
            final ViewHolder holder;
            // Child views are looked up once per inflated row and cached in its tag. Recycled rows
            // reuse that holder.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_recommend_layout, null);
                holder = new ViewHolder();
                holder.description = (TextView) convertView.findViewById(R.id.txt_description);
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.size = (TextView) convertView.findViewById(R.id.txt_name_size);
                holder.icon = (Base2345ImageView) convertView.findViewById(R.id.image_icon);
                holder.actionButton = (Button) convertView.findViewById(R.id.bt_download);
                holder.statusText = (TextView) convertView.findViewById(R.id.txt_status);
                holder.cancelButton = (Button) convertView.findViewById(R.id.bt_cancel);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final AppRecomEntity entity = apps.get(position);
            //图标
            holder.icon.setImageURI(entity.getImage());
            //名字
            holder.name.setText(entity.getAppName());
            //大小
            holder.size.setText(entity.getAppSize() + "MB");
            //描述
            if(TextUtils.isEmpty(entity.getTips())){
                holder.description.setText(entity.getAppDesc());
            }else{
                // When tips are present, they are prefixed in bracketed coloured HTML. For
                // example, tips "hot" with description "X" render a coloured "【hot】" followed by
                // X.
                holder.description.setText(toSpanned("<font color='#fb4e46'>【"+entity.getTips()+"】</font>"+entity.getAppDesc()));
            }

            //按钮相关
            holder.actionButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            // Missing steps default to "0" so the parse below gets a number. A non-numeric value
            // still makes Integer.valueOf throw NumberFormatException.
            String getStep = TextUtils.isEmpty(entity.getGet_step())?"0":entity.getGet_step();//领取到第几步
            String doneStep = TextUtils.isEmpty(entity.getDone_step())?"0":entity.getDone_step();//完成到第几步
            final int get_step = Integer.valueOf(getStep);
            final int done_step = Integer.valueOf(doneStep);

            // bindStatus runs before the install/download branches, so those branches can override
            // the action button it set. Changing this order changes which state wins.
            bindStatus(apps.get(position), holder);
            // The same path is the key into downloadTasks, the download target and the install
            // source. For example, package "com.x" gives APK_DIR + "/com.x.apk".
            final String apkFilePath = AppConstants.APK_DIR + "/" + apps.get(position).getAppPackage() + ".apk";
            // For type "1", an installed app keeps the button bindStatus chose. Only its
            // download-task entry is dropped.
            if ("1".equals(apps.get(position).getApp_type()))
            {
                if (entity.is_install())
                {//已安装
                    if (downloadTasks != null)
                    {
                        downloadTasks.remove(apkFilePath);
                    }
                }
                else if (entity.is_exist())
                {//未安装但已下载
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("安装");
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    if (downloadTasks != null)
                    {
                        downloadTasks.remove(apkFilePath);
                    }
                }
                else
                {//未下载
                    // Waiting shows "等待中(0%)", Start shows the cancel button with whatever text it
                    // already had, and Running shows a percentage. Any other status falls back to
                    // the download button.
                    if (downloadTasks != null && downloadTasks.containsKey(apkFilePath))
                    {//正在下载
                        DownloadTask task = downloadTasks.get(apkFilePath);
                        if (task.getStatus() == TaskStatusHolder.TaskStatus.Wait)
                        {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setText("等待中(0%)");
                            holder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        else if (task.getStatus() == TaskStatusHolder.TaskStatus.Start)
                        {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        else if (task.getStatus() == TaskStatusHolder.TaskStatus.Running)
                        {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                            // Percent is current/total*100 truncated to int. For example, 3 of 8
                            // units gives 37.
                            holder.cancelButton.setText("下载中(" + (int) ((float) task.getCurrentSize() / task.getTotalSize() * 100.0F) + "%)");
                        }
                        else
                        {
                            holder.actionButton.setText("下载");
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        holder.actionButton.setText("下载");
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                // For other app types, an installed app whose claims are used up shows a disabled
                // "已安装". Otherwise it offers an enabled "立即领取".
                if (entity.is_install())
                {//已安装
                    // Only type "0" can reach the disabled state. It does so when get_step is 2 or
                    // at least done_step. For example, get 1 and done 2 offers a claim, while get
                    // 2 disables the button.
                    if ("0".equals(entity.getApp_type()) && (get_step >= done_step || get_step == 2))
                    {//已领取到完成的步骤
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setText("已安装");
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    else
                    {//还有可领取的步骤
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setText("立即领取");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    }
                    if (downloadTasks != null)
                    {
                        downloadTasks.remove(apkFilePath);
                    }
                }
                else if (entity.is_exist())
                {//未安装但已下载
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("安装");
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    if (downloadTasks != null)
                    {
                        downloadTasks.remove(apkFilePath);
                    }
                }
                else
                {//未下载
                    if (downloadTasks != null && downloadTasks.containsKey(apkFilePath))
                    {//正在下载
                        DownloadTask task = downloadTasks.get(apkFilePath);
                        if (task.getStatus() == TaskStatusHolder.TaskStatus.Wait)
                        {
                            holder.cancelButton.setText("等待中(0%)");
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        else if (task.getStatus() == TaskStatusHolder.TaskStatus.Start)
                        {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        else if (task.getStatus() == TaskStatusHolder.TaskStatus.Running)
                        {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.cancelButton.setVisibility(View.VISIBLE);
                            holder.cancelButton.setText("下载中(" + (int) ((float) task.getCurrentSize() / task.getTotalSize() * 100.0F) + "%)");
                        }
                        else
                        {
                            holder.actionButton.setText("下载");
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        holder.actionButton.setText("下载");
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            try
            {
                // Built once per bind and captured by the listener together with apkFilePath and
                // the entity.
                final String downloadUrl = ApiParamUtils.buildActionUrl("task", "download") + "&" + "param=" + ApiParamUtils.buildPackageActQuery(entity.getAppPackage(), 0);
                // The listener is replaced on every bind, so a click acts on the entity last bound
                // to this row view.
                final ViewHolder clickHolder = holder;
                holder.actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The action is chosen from the visible label, so the label strings set
                        // here and in bindStatus double as the row's action state. Renaming a
                        // label changes the click behaviour.
                        CharSequence buttonText = clickHolder.actionButton.getText();
                        if ("下载".equals(buttonText))
                        {
                            Logger.debug("recom", "点击下载");
                            // Without a network only a toast is shown and no task is queued.
                            if (!DownloadUtils.isNetworkConnected(context))
                            {
                                ToastUtil.show("网络未连接，请连接");
                            }
                            else
                            {
                                CommonMethod.reportEvent(context, "down_" + entity.getAppPackage());
                                // The task is queued under apkFilePath with the entity attached,
                                // and the queue is started. The cancel text is preset to waiting
                                // before any progress arrives.
                                DownloadManager.getInstance().addTask(downloadUrl, apkFilePath, entity);
                                DownloadManager.getInstance().start();
                                clickHolder.cancelButton.setText("等待中(0%)");
                            }
                        }
                        else if ("安装".equals(buttonText))
                        {
                            CommonMethod.installApk((Context) context, apkFilePath);
                        }
                        else if ("立即领取".equals(buttonText))
                        {
                            //判断是否还有下一步可领取
                            if (!"0".equals(entity.getApp_type()) || (get_step<done_step&&get_step!=2))
                            {
                                final int step = get_step + 1;
                                // Type "1" and other types call different server methods with the
                                // same id and step.
                                String method = "1".equals(entity.getApp_type()) ? "doModifyOneTask" : "getTaskAward";
                                AppRecomMod.getInstance().getTaskAward(method, entity.getId(), "" + step, new RequestCallback()
                                {
                                    @Override
                                    public void onSuccess(Object object)
                                    {
                                        ToastUtil.show("领取成功");
                                        // The new step is stored on the entity and the list
                                        // redrawn, so bindStatus then shows the next state.
                                        entity.setGet_step("" + step);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onStart()
                                    {
                                        // While the request runs, the button is disabled and
                                        // relabelled. Its label then matches none of the click
                                        // branches.
                                        clickHolder.actionButton.setEnabled(false);
                                        clickHolder.actionButton.setText("正在领取");
                                    }

                                    @Override
                                    public void onFinish()
                                    {
                                        // Restores the status text and button for this entity from
                                        // its current step values, whether the request succeeded
                                        // or failed.
                                        bindStatus(entity, clickHolder);
                                    }

                                    @Override
                                    public void onError(int code, String msg)
                                    {
                                        // Code -1 marks the entity as step "2", which bindStatus
                                        // and the get_step checks treat as fully claimed. The
                                        // message is shown for every error.
                                        if (code == -1)
                                        {
                                            entity.setGet_step("2");
                                        }
                                        ToastUtil.show(msg);
                                    }
                                });
                            }
                        }

                    }
                });

            }
            catch (Exception e)
            {
                // If building the URL throws, no new click listener is attached, but the row is
                // still returned.
                e.printStackTrace();
            }
        }
        else
        {
            convertView = null;
        }
        return convertView;
    }

    /**
     * 绑定领取状态
     *
     * @param entity 应用实体类
     * @param holder 视图holder
     */
    private void bindStatus(AppRecomEntity entity, ViewHolder holder)
    {
        // A null entity or holder leaves the views untouched.
        if (entity != null && holder != null)
        {
            // Type "1" claim state depends on three things: installed, APK present, and the APK
            // file's age.
            if ("1".equals(entity.getApp_type()))
            {
                if (entity.is_install()&&entity.is_exist())
                {
                    String apkFilePath = AppConstants.APK_DIR + "/" + entity.getAppPackage() + ".apk";
                    File apkFile = new File(apkFilePath);
                    // The first claim opens only once the APK's last-modified time is older than
                    // active_time. File.lastModified gives 0 for a missing file, so the elapsed
                    // time is then very large. For example, active_time "120" needs more than
                    // 120000 ms.
                    if(System.currentTimeMillis()-apkFile.lastModified()>getActiveTimeMillis(entity.getActive_time())){
                        if ("0".equals(entity.getGet_step()))
                        {//第一次领取
                            // The amount is coloured with a string resource and wrapped in an HTML
                            // font tag.
                            holder.statusText.setText(toSpanned("立即领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc1() + "</font>币"));
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setText("立即领取");
                            holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                        }
                        else
                        {//完成全部领取
                            holder.statusText.setText("已完成");
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setText("已完成");
                            holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_font));
                        }
                    }else{
                        holder.statusText.setText(toSpanned("共可领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc1() + "</font>币"));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setText("已安装");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }

                }
                else if (entity.is_install())
                {//已安装
                    if ("0".equals(entity.getGet_step()))
                    {//第一次领取
                        holder.statusText.setText(toSpanned("立即领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc1() + "</font>币"));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setText("立即领取");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    }
                    else
                    {//完成全部领取
                        holder.statusText.setText("已完成");
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setText("已完成");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                }
                else
                {//未安装
                    // Not installed: the offered total is crc1 plus crc2. For example, "10" and
                    // "20" show 30. Non-numeric values throw.
                    int credit1 = Integer.valueOf(entity.getStep_crc1());
                    int credit2 = Integer.valueOf(entity.getStep_crc2());
                    holder.statusText.setText(toSpanned("共可领取<font color='" + context.getString(2131165247) + "'>" + (credit1 + credit2) + "</font>币"));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("立即领取");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                }
            }
            else
            {
                // Other types are decided by done_step, then get_step. When done is 2, get 2 means
                // finished, get 1 offers crc2, and anything else offers crc1.
                if ("2".equals(entity.getDone_step()))
                {
                    if ("2".equals(entity.getGet_step()))
                    {//完成全部领取
                        holder.statusText.setText("已完成");
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(false);
                        holder.actionButton.setText("已完成");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_font));
                    }
                    else if ("1".equals(entity.getGet_step()))
                    {//第二次领取
                        holder.statusText.setText(toSpanned("立即领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc2() + "</font>币"));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setText("立即领取");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    }
                    else
                    {//第一次领取
                        holder.statusText.setText(toSpanned("立即领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc1() + "</font>币"));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setText("立即领取");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    }
                }
                else if ("1".equals(entity.getDone_step()))
                {
                    if ("1".equals(entity.getGet_step()))
                    {//第二次领取
                        // When done and get are both 1, only the text changes to show the crc2
                        // still to come. The button keeps whatever state getView gave it.
                        holder.statusText.setText(toSpanned("累计3天还可领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc2() + "</font>币"));
                    }
                    else
                    {
                        holder.statusText.setText(toSpanned("立即领取<font color='" + context.getString(2131165247) + "'>" + entity.getStep_crc1() + "</font>币"));
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setText("立即领取");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                    }
                }
                else
                {
                    // Any other done_step, such as "0" or empty, shows the combined total with an
                    // enabled claim button.
                    int credit1 = Integer.valueOf(entity.getStep_crc1());
                    int credit2 = Integer.valueOf(entity.getStep_crc2());
                    holder.statusText.setText(toSpanned("共可领取<font color='" + context.getString(2131165247) + "'>" + (credit1 + credit2) + "</font>币"));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("立即领取");
                    holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange_font));
                }
            }
        }
    }

    private Spanned toSpanned(String str)
    {
        // Parses the small HTML snippets used here for coloured amounts.
        return Html.fromHtml(str);
    }

    private long getActiveTimeMillis(String timeSeconds){
        // Converts a seconds string to milliseconds. Null or empty defaults to 60000. For example,
        // "300" gives 300000.
        return TextUtils.isEmpty(timeSeconds)?60*1000l:Long.parseLong(timeSeconds)*1000l;
    }

    /**
     * Cached child views of one row, stored as that row view's tag.
     */
    public static class ViewHolder
    {
        public TextView name, description,size;

        public Base2345ImageView icon;

        public Button actionButton, cancelButton;

        public TextView statusText;
    }

}
