/*
 * Collects a feedback report made of free text, a type chosen from two label chips, at least one
 * of three contact fields, and up to four gallery images. Each picked image is decoded on a worker
 * thread, written as a JPEG under imageDirectory, and kept with a thumbnail in selectedImages.
 * refreshImages rebuilds the tile row from that list whenever it changes. On submit the form is
 * checked, any image files are uploaded first, and the URLs returned go to submitFeedback, which
 * sends the report and closes the page on success; without images the upload is skipped and an
 * empty URL list is sent.
 */
package com.renberia.app.module.user.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.UrlList;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.StorageUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.wrapper.TabItem;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.user.activity.UserFeedBackListActivity;
import com.renberia.app.utils.MicPermissionHelper;
import com.renberia.app.widget.FeedBackItemView;
import com.renberia.app.widget.ImageAdnClose;
import com.renberia.app.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FeedBackFragment extends BaseFragment {

    @BindView(id = R.id.image_view_layout)
    private ViewGroup imageContainer;

    @BindView(id = R.id.feedback_edit)
    private EditText feedbackEdit;

    @BindView(id = R.id.wx_edit)
    private FeedBackItemView wxEdit;

    @BindView(id = R.id.email_edit)
    private FeedBackItemView emailEdit;

    @BindView(id = R.id.qq_edit)
    private FeedBackItemView qqEdit;

    @BindView(id = R.id.type_app)
    private TextView appTypeView;

    @BindView(id = R.id.type_other)
    private TextView otherTypeView;

    @BindView(id = R.id.edit_show_num)
    private TextView wordCountView;

    @BindView(id = R.id.feedback_btn)
    private TextView submitButton;

    /**
     * The chip currently highlighted, null until the first selectType call, which is why
     * selectType checks it before resetting its colors.
     */
    private TextView selectedTypeView;

    /**
     * Replaced by the label text of the chip that is picked. selectType(appTypeView) in onViewCreated
     * overwrites it, so this value only holds before the view is set up.
     */
    private String feedbackType = "互动小说";

    /**
     * Maps each image key to its tile; refreshImages clears and refills it together with the
     * container views.
     */
    private HashMap<String, ImageAdnClose> imageViewMap;
    /**
     * Picked images in pick order, each as (key, 200x200 thumbnail, saved JPEG file). The key is
     * the saved file's name, and the size of this list drives both the tile count and the
     * four-image cap.
     */
    public List<TabItem<String, Bitmap, File>> selectedImages;

    /**
     * Folder for the saved copies of picked images under the storage root; onActivityResult
     * creates it on first use.
     */
    public String imageDirectory = StorageUtils.getStorageRootPath()+ File.separator+"Crash"+File.separator+"FeedBackImage/";

    /**
     * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
     */
    private static final int PICK_IMAGE_REQUEST = 0;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("意见与反馈");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        titleBar.addActionText("我的建议", "myProposal", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(UserFeedBackListActivity.class);
            }
        });
    }

    /**
     * The map and list must exist before refreshImages runs, since it clears the map and reads the
     * list straight away; initContent also has to run before any text change updates the counter.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        imageViewMap = new HashMap<>();
        selectedImages = new ArrayList<>();
        initContent();
        // With the list still empty this draws only the Add tile.
        refreshImages();
        appTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType((TextView) v);
            }
        });

        otherTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType((TextView) v);
            }
        });

        // 默认选择app的反馈
        selectType(appTypeView);
        //编辑框监听器
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils2.log("当前个数"+count);
                // The counter uses the field's full length, not count, which is only the size of
                // the run just inserted; e.g. pasting 3 characters into a 10-character text gives
                // count 3 but shows 13/500.
                wordCountView.setText(""+feedbackEdit.length()+"/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //提交按钮点击
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: the text must be non-empty,
                // then at least one of WeChat, email or QQ must be filled.
                if (TextUtils.isEmpty(feedbackEdit.getText())) {
                    ToastUtils.showShort("请输入反馈意见");
                    return;
                }
                if (TextUtils.isEmpty(wxEdit.getEditText()) && TextUtils.isEmpty(emailEdit.getEditText())&& TextUtils.isEmpty(qqEdit.getEditText())){
                    ToastUtils.showShort("请填写任意一种联系方式，以便给您反馈");
                    return;
                }
                //先上传图片，如果有的话。
                if (selectedImages.size() > 0){
                    //有图片
                    //转换列表
                    final LoadingDialog loadingDialog = new LoadingDialog(getContext()).setMessage("加载中...");
                    loadingDialog.showDialog();
                    // Only the File of each entry is uploaded, in the order of selectedImages;
                    // keys and thumbnails stay local.
                    File[] files = new File[selectedImages.size()];
                    for(int i =0;i<selectedImages.size();i++){
                        files[i] = selectedImages.get(i).getThird();
                    }
                     QiWuServiceClient.getInstance().uploadFiles(files, new RequestCallback<UrlList>() {
                        @Override
                        public void onSuccess(final UrlList entity) {
                            // The callback's thread is not assumed to be the UI thread, so
                            // dismissing the dialog and starting the submit step are posted there.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    //上传完毕后继续上面的功能
                                    submitFeedback(entity.getUrls());
                                }
                            });
                        }

                        // On upload failure nothing is submitted; the form stays for a retry.
                        @Override
                        public void onError(QiWuError error) {
                            loadingDialog.dismiss();
                            ToastUtils.showShort("图片上传失败 " + error.getInfo());
                        }
                    });
                }else{
                    //无图片
                    submitFeedback(new ArrayList<String>());
                }

            }
        });
    }

    /** The count under the text field starts at zero. */
    private void initContent() {
        wordCountView.setText("0/500");
    }

    /**
     * Makes typeView the single highlighted chip: the previous one goes back to gray on the gray
     * background, the new one turns white on the positive background, and its label becomes
     * feedbackType, which submitFeedback sends as the type.
     */
    private void selectType(TextView typeView){
        feedbackType = typeView.getText().toString();
        if (selectedTypeView != null){
            selectedTypeView.setTextColor(getResources().getColor(R.color.gray));
            selectedTypeView.setBackgroundResource(R.drawable.bg_search_gray_btn);
        }
        selectedTypeView = typeView;
        selectedTypeView.setTextColor(getResources().getColor(R.color.white));
        selectedTypeView.setBackgroundResource(R.drawable.bg_button_dialog_positive);
    }

    /**
     * Opens the gallery only once storage permission is granted; if it is refused, this method
     * does nothing further and shows no message.
     */
    private void pickImage() {
        MicPermissionHelper.requestStoragePermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean){
                    // The gallery is the user's (external) media store.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The picked image comes back through onActivityResult with
                    // PICK_IMAGE_REQUEST.
                    startActivityForResult(intent, PICK_IMAGE_REQUEST);
                }
            }
        });
    }

    /**
     * Reads the form again at send time, so edits made while images upload are included. mediaList
     * holds the uploaded image URLs and is empty when no images were picked; the type label is
     * passed for two of the arguments.
     */
    private void submitFeedback(List<String> mediaList){
        String explain = feedbackEdit.getText().toString();
        String typeName = feedbackType;
        String email = emailEdit.getEditText();
        String wechat = wxEdit.getEditText();
        String qq = qqEdit.getEditText();
        QiWuServiceClient.getInstance().submitFeedback(explain, typeName, typeName,email , wechat, qq, mediaList, new RequestCallback<Void>() {
            // On failure the page stays open with all its input, and a toast shows the service's
            // error info so the user can submit again.
            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort("提交失败 " + error.getInfo());
            }

            @Override
            public void onSuccess(Void entity) {
                ToastUtils.showShort("提交成功");
                // Closing the page is posted to the UI thread because the callback's thread is not
                // assumed here.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closePage();
                    }
                });
            }
        });
    }

    /**
     * Appends to the end, so tiles keep pick order; onActivityResult calls it on the UI thread
     * after the file is written.
     */
    public void addImage(String key,Bitmap bitmap,File f){
        selectedImages.add(new TabItem<>(key,bitmap,f));
        refreshImages();
    }

    /**
     * Removes only the first entry whose key equals key, then redraws; an unknown key leaves the
     * list as it is and just redraws the same tiles.
     */
    public void removeImage(String key){
        Iterator<TabItem<String, Bitmap, File>> iterator = selectedImages.iterator();
        while (iterator.hasNext()) {
            TabItem<String, Bitmap, File> tabItem = iterator.next();
            if(tabItem.getFirst().equals(key)){
                iterator.remove();
                break;
            }
        }
        refreshImages();
        LogUtils2.log("剩余缓存  "+selectedImages.size());
    }

    /**
     * 刷新图片
     */
    public void refreshImages(){
        // The tiles are rebuilt from selectedImages: one tile per image, then one "Add" tile.
        imageContainer.removeAllViews();
        // Cleared together with the views so no entry is kept for a key that was removed.
        imageViewMap.clear();
        for(int i = 0;i<selectedImages.size();i++){
            TabItem<String, Bitmap, File> item = selectedImages.get(i);
            ImageAdnClose imageAdnClose = new ImageAdnClose(getContext());
            // Tiles are 85dp squares with 2dp side and 5dp top and bottom margins; the Add tile
            // below uses the same values so the row lines up.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85f),ScreenUtils.dp2px(85f));
            lp.setMargins(ScreenUtils.dp2px(2f),ScreenUtils.dp2px(5f),ScreenUtils.dp2px(2f),ScreenUtils.dp2px(5f));
            imageAdnClose.setLayoutParams(lp);
            imageContainer.addView(imageAdnClose);
            // The tag is the image key, which the tile hands back to onClick3 and which
            // removeImage matches against.
            imageAdnClose.setTag(item.getFirst());
            imageViewMap.put(item.getFirst(),imageAdnClose);
            ImageAdnClose finalImageAdnClose = imageAdnClose;
            finalImageAdnClose.setImage(item.getSecond());
            finalImageAdnClose.setClickListener(new ImageAdnClose.ClickListener() {
                @Override
                public void onClick3(Object tag, View view) {
                    // Taps on the tile outside its close button are ignored.
                    if (view.getId() == R.id.close_image){
                        // removeImage rebuilds the tiles without this one.
                        removeImage((String)tag);
                    }
                }
            });
        }
        // The Add tile is drawn only while fewer than four images are picked; e.g. 3 images give 3
        // image tiles plus Add, while 4 images give 4 tiles and no way to add more.
        if(selectedImages.size() < 4){
            // 四张上限
            ImageAdnClose imageAdnClose = new ImageAdnClose(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85f),ScreenUtils.dp2px(85f));
            lp.setMargins(ScreenUtils.dp2px(2f),ScreenUtils.dp2px(5f),ScreenUtils.dp2px(2f),ScreenUtils.dp2px(5f));
            imageAdnClose.setLayoutParams(lp);
            imageContainer.addView(imageAdnClose);
            imageAdnClose.setTag("Add");
            imageAdnClose.setImage(R.mipmap.up_down_image);
            imageAdnClose.setClickListener(new ImageAdnClose.ClickListener() {
                @Override
                public void onClick3(Object tag, View view) {
                    // Any tap on the Add tile opens the picker, after the permission check.
                    pickImage();
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // A cancelled pick (result not OK) is ignored and shows no dialog.
         if (resultCode == FragmentActivity.RESULT_OK &&
                requestCode == PICK_IMAGE_REQUEST){
             LoadingDialog loadingDialog = new LoadingDialog(getContext()).setMessage("加载中...");
             loadingDialog.showDialog();
             // Reading, decoding and writing run off the UI thread; the dialog stays up until
             // either the success path or the catch block dismisses it.
             new Thread(new Runnable() {
                 @Override
                 public void run() {
                     try {
                         InputStream is = null;
                         is = ActivityUtils.getTopActivity().getContentResolver().openInputStream(data.getData());
                         String  dirPath = imageDirectory;
                         File dir = new File(dirPath);
                         if (!dir.exists()){
                             //如果文件夹不存在 建立文件夹
                             dir.mkdirs();
                         }
                         // The name is the current time in milliseconds plus .jpg, and it doubles
                         // as the image key in selectedImages.
                         String imgPath = System.currentTimeMillis() + ".jpg";
                         File f = new File(dir,imgPath);
                         FileOutputStream fos = new FileOutputStream(f);
                         Bitmap bitmap = BitmapFactory.decodeStream(is);
                         // A null bitmap means the stream could not be decoded; the empty file is
                         // closed and deleted, and the thrown IOException goes to the catch block
                         // below.
                         if (bitmap == null) {
                             fos.close();
                             f.delete();
                             throw new IOException("not an image: " + data.getData());
                         }
                         // The tile shows a 200x200 thumbnail; the file holds the whole image.
                         final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 200,200);
                         // The full-size bitmap is re-encoded as JPEG at quality 50, whatever
                         // format the source had.
                         bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                         fos.flush();
                         fos.close();
                         ThreadUtils.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 loadingDialog.dismiss();
                                 // addImage runs here, on the UI thread, because it rebuilds
                                 // views.
                                 addImage(imgPath,thumbnail,f);
                             }
                         });
                     } catch (IOException e) {
                         // This covers failures to open, decode or write; the picked image is not
                         // added.
                         e.printStackTrace();
                         loadingDialog.dismiss();
                         ToastUtils.showShort("图片读取失败");
                     }
                 }
             }).start();
        }
    }
}
