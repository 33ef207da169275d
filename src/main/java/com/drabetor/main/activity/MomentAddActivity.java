/*
 * Composes a moment made of text plus up to nine picked images, then uploads the images one at a
 * time and posts the text with the returned URLs. The list backing the grid holds one map per
 * image, followed by an add placeholder with an empty file path. The grid click, the picker result
 * and the upload chain all rely on that placeholder being last. Tapping done starts uploadImg,
 * which chains uploadImgToOSS calls through response callbacks and ends in submitData. Bitmaps
 * shown in the grid are downscaled by decodeFile so the longer side lands near 600 pixels.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentAddActivity extends UI implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MomentAddActivity.class);
        context.startActivity(intent);
    }

    private EditText vEditContent;
    private GridView vImgGridView;
    private SimpleAdapter gridviewAdapter;
    /**
     * Grid data in display order; each map comes from addImg, and the last entry is the add
     * placeholder until nine images are held.
     */
    private List<HashMap<String,Object>> list = new ArrayList<>();
    private int nMaxImgCount = 9;
    /**
     * A value of -1 means the next picked image is appended before the placeholder; any other
     * value is the grid position to replace.
     */
    private int nCurrClkIndex = -1;
    /**
     * Position of the entry being uploaded; uploadImgToOSS advances it on each successful
     * response.
     */
    private int nCurrImgUploadIndex=-1;
    /**
     * URLs returned by the uploads, in list order; submitData joins them.
     */
    private List<String> imgUploadList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_add);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.moment_new;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        TextView txtDone = findView(R.id.action_bar_right_clickable_textview);
        txtDone.setText(R.string.done);
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImg();
            }
        });

        initView();
    }

    private void initView() {
        vEditContent = this.findView(R.id.moment_add_content_view);
        vImgGridView = this.findView(R.id.moment_add_image_gridview);
        // Seeds the list with the placeholder: the add icon, no delete button, and an empty path
        // that marks it as not uploadable.
        list.add(addImg(BitmapFactory.decodeResource(getResources(), R.drawable.icon_moment_add), 0, false, ""));

        gridviewAdapter = new SimpleAdapter(this, list, R.layout.activity_moment_add_imgitem,
                new String[]{"imgbitmap","iscandel"},
                new int[]{R.id.moment_add_imgitem_img,R.id.moment_add_imgitem_del}
        ){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The delete listener is rebound on every getView call, so it removes the position
                // currently being drawn.
                View view = super.getView(position, convertView, parent);
                View vDel = view.findViewById(R.id.moment_add_imgitem_del);
                vDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        list.remove(position);
                        gridviewAdapter.notifyDataSetChanged();
                    }
                });
                return view;
            }
        };
        gridviewAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning true marks the view as bound; returning false lets SimpleAdapter bind
                // it by its default rules.
                if (view.getId() == R.id.moment_add_imgitem_img && data instanceof Bitmap) {
                    ImageView imgview = (ImageView) view;
                    imgview.setImageBitmap((Bitmap) data);
                    // Three square cells share the display width less 26 dp; with a 1080 px width
                    // and 26 dp = 78 px at density 3, each cell is (1080 - 78) / 3 = 334 px.
                    int size = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(26)) / 3;
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size, size);
                    imgview.setLayoutParams(param);
                    return true;
                }
                if (view.getId() == R.id.moment_add_imgitem_del && data instanceof  Boolean) {
                    if (((Boolean) data).booleanValue() == true) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
        vImgGridView.setAdapter(gridviewAdapter);
        vImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With [a, b, add] (size 3), tapping 2 appends and tapping 0 replaces a. Once the
                // list holds nine entries, every tap replaces, including the placeholder at index
                // 8.
                if (list.size() < nMaxImgCount && i == (list.size() - 1)) {
                    nCurrClkIndex = -1;
                } else {
                    nCurrClkIndex = i;
                }

                showSelector();
            }
        });
        vImgGridView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getDisplayWidth(), ScreenUtil.getDisplayWidth()));
    }

    private HashMap<String,Object> addImg(Bitmap bitmap,int index,boolean isCandel,String filePath) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("imgbitmap", bitmap);
        map.put("iscandel", Boolean.valueOf(isCandel));
        map.put("imgindex", index);
        map.put("filepath", filePath);
        return map;
    }

    /**
     * 选择图片
     */
    private void showSelector() {
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setShowCamera(true).
        setPickType(ImagePickerOption.PickType.Image).setMultiMode(true).setSelectMax(nMaxImgCount-list.size()+1);
        // Request code 4 is the value onActivityResult checks to route the result back here.
        ImagePickerLauncher.selectImage(this, 4, option, R.string.input_panel_photo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            onPickImageActivityResult(requestCode,data);
        }
    }

    private void onPickImageActivityResult(int requestCode, Intent data) {
        // A null result intent shows the picker error toast and adds nothing.
        if (data == null) {
            ToastHelper.showToastLong(this, R.string.picker_image_error);
            return;
        }
        sendImageAfterSelfImagePicker(data);
    }

    private void sendImageAfterSelfImagePicker(Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOriginal) {
                try {
                    if (nCurrClkIndex >= 0) {
                        // Replacement keeps the tapped position and then resets the index, so any
                        // later call appends instead.
                        list.set(nCurrClkIndex, addImg(decodeFile(file.getPath()),nCurrClkIndex,true,file.getPath()));
                        nCurrClkIndex = -1;
                    } else {
                        // Inserting at size - 1 puts the image just before the placeholder: [a, b,
                        // add] becomes [a, b, c, add].
                        int index = list.size() - 1;
                        list.add(index,  addImg(decodeFile(file.getPath()),index,true,file.getPath()));
                        if (list.size() > nMaxImgCount) {
                            list.remove(nMaxImgCount); // 9 images held: the "add" placeholder goes
                        }
                    }
                    gridviewAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToastLong(MomentAddActivity.this, R.string.picker_image_error);
                }
            }
        });

    }

    public static Bitmap decodeFile(String filePath) throws IOException {
        File file = new File(filePath);
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels, so the sample size
        // can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        FileInputStream inputStream = new FileInputStream(file);
        BitmapFactory.decodeStream(inputStream, null, o);
        inputStream.close();

        int IMAGE_MAX_SIZE=600;
        int scale=1;
        if(o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE){
            // The scale is 2 raised to the rounded log2 of the longer side over 600. A 2400 px
            // side gives 600/2400 = 0.25, log ratio 2, scale 4 (600 px). A 1000 px side gives
            // about 0.74, which rounds to 1, scale 2 (500 px).
            scale=(int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=scale;
        // A second stream is opened because the bounds pass consumed and closed the first.
        inputStream = new FileInputStream(file);
        Bitmap bm = BitmapFactory.decodeStream(inputStream, null, o2);
        inputStream.close();
        return bm;
    }

    public void submitData() {
        showKeyboard(false);
        String content = vEditContent.getText().toString();
        // Text is required even when images are attached, and this check runs only after all
        // uploads have finished.
        if (StringUtil.isEmpty(content)) {
            ToastHelper.showToast(this, "说点什么...");
            return;
        }

        String imgUrls = "";
        // Each URL gets a trailing comma, and the last one is stripped: [u1, u2] gives "u1,u2",
        // and no uploads give an empty string.
        if (imgUploadList.size() > 0) {
            for (String imgUrl:imgUploadList) {
                imgUrls += imgUrl + ",";
            }
        }
        if (imgUrls.endsWith(",")) {
            imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
        }

        DialogMaker.showProgressDialog(this, "正在发布");
        AsyncHttpRequest.sendData(this, RequestData.getRequestByMomentAdd(content,imgUrls), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                DialogMaker.dismissProgressDialog();
                if (response.isSuccess() == true && response.getCommandID() == RequestData.COMMAND_MOMENT_ADD) {
                    MomentAddActivity.this.finish();
                } else {
                    Toast.makeText(MomentAddActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    public void uploadImg() {
        // Each tap on done resets the index and the collected URLs, so the chain always starts
        // from the first entry and earlier results are not reused.
        nCurrImgUploadIndex=0;
        imgUploadList.clear();
        uploadImgToOSS(nCurrImgUploadIndex, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submitData ignores the view, so this listener serves only as a completion
                // callback.
                submitData();
            }
        });
    }

    public void uploadImgToOSS(final int index,final View.OnClickListener onClickListener) {
        // The placeholder's stored path is the empty string set by addImg, which String.valueOf
        // passes through unchanged.
        String filePath = String.valueOf(list.get(index).get("filepath"));
        // The placeholder's blank path means every image before it is uploaded: the listener posts.
        if (StringUtil.isEmpty(filePath)) {
            onClickListener.onClick(null);
            return;
        }

        // Each request carries a single file, so images upload strictly one after another.
        List<String> files = new ArrayList<String>();
        files.add(filePath);
        AsyncHttpRequest.sendData(this, RequestData.getRequestByImgUpload(files), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                DialogMaker.dismissProgressDialog();
                if (response.isSuccess() == true) {
                    // The index advances only on success. A failure ends the chain with the server
                    // message; 完成 starts the uploads again from the first image.
                    nCurrImgUploadIndex++;
                    JSONObject file = (JSONObject) response.get("file");
                    // The uploaded file's URL is read from the "file" object of the response.
                    String fileUrl = file.getString("url");
                    // An empty URL is not recorded, but the index has already advanced, so the
                    // chain moves on to the next entry.
                    if (!StringUtil.isEmpty(fileUrl)) {
                        imgUploadList.add(fileUrl);
                        // all images are uploaded (with 9 images the "add" item is gone)
                        if (nCurrImgUploadIndex >= list.size()) {
                            onClickListener.onClick(null);
                            return;
                        }
                    }
                } else {
                    Toast.makeText(MomentAddActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Recursing from inside the callback starts the next upload only after this one
                // has answered.
                uploadImgToOSS(nCurrImgUploadIndex, onClickListener);
            }
        }, null);
    }

    /**
     * Required by the implemented interface; every click on this screen goes through the anonymous
     * listeners, so this method does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
