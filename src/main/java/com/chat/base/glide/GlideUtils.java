package com.chat.base.glide;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import coil.Coil;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片相关工具：从相册选择，图片加载。
 */
public class GlideUtils {
    private final AtomicInteger requestSeq = new AtomicInteger();

    private GlideUtils() {
    }

    private static class Holder {
        private static final GlideUtils INSTANCE = new GlideUtils();
    }

    public static GlideUtils getInstance() {
        return Holder.INSTANCE;
    }

    public interface ISelectBack {
        void onBack(List<ChooseResult> paths);

        void onCancel();
    }

    /**
     * 打开系统相册选择，最多 maxSelectNum 个；结果为 content Uri 字符串。
     * 系统选择器不提供拍照与裁剪，isShowCamera、isCrop 不起作用。
     */
    @SuppressWarnings("unchecked")
    public void chooseIMG(FragmentActivity activity, int maxSelectNum, boolean isShowCamera, ChooseMimeType mimeType, boolean isCrop, ISelectBack iSelectBack) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType.type)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("wk_choose_img_" + requestSeq.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    Intent data = result.getData();
                    if (result.getResultCode() != Activity.RESULT_OK || data == null) {
                        iSelectBack.onCancel();
                        return;
                    }
                    List<Uri> uris = new ArrayList<>();
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                    } else if (data.getData() != null) {
                        uris.add(data.getData());
                    }
                    List<ChooseResult> list = new ArrayList<>();
                    for (Uri uri : uris) {
                        if (list.size() >= maxSelectNum) break;
                        String type = activity.getContentResolver().getType(uri);
                        ChooseResultModel model = type != null && type.startsWith("video/") ? ChooseResultModel.video : ChooseResultModel.image;
                        list.add(new ChooseResult(model, uri.toString()));
                    }
                    if (list.isEmpty()) iSelectBack.onCancel();
                    else iSelectBack.onBack(list);
                });
        launcher[0].launch(intent);
    }

    /** 圆形头像；cacheKey 变化时重新加载。 */
    public void showAvatarImg(Context context, String url, String cacheKey, ImageView imageView) {
        ImageRequest request = new ImageRequest.Builder(context)
                .data(url)
                .memoryCacheKey(url + "#" + cacheKey)
                .transformations(new CircleCropTransformation())
                .target(imageView)
                .build();
        Coil.imageLoader(context).enqueue(request);
    }
}
