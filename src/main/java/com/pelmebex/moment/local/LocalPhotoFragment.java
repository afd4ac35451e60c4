/*
 * Shows a swipeable viewer over the image paths in LocalPhotoGridFragment.photoPaths, starting at
 * the "position" argument, and lets the user share, delete, edit or filter the image on screen.
 * onCreateView builds the filter renderer, wires the four buttons to onClick and attaches
 * PhotoPagerAdapter, which loads each page from its file path with Glide. currentPosition is the
 * shared cursor: scrolling updates it, and every button action reads the path at that index from
 * the static list. Deleting removes both the file and the list entry and then refreshes the pager.
 * Filtering writes a new JPEG beside the source, reloads the pager from a folder listing sorted
 * newest first, and moves to the new file.
 */
package com.pelmebex.moment.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelmebex.moment.R;
import com.pelmebex.moment.PhotoView.PhotoView;
import com.pelmebex.moment.camera.dialog.ImageDialog;
import com.pelmebex.moment.util.DebugLog;
import com.pelmebex.moment.util.ImageFileFactory;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocalPhotoFragment extends Fragment implements View.OnClickListener {

    private int screenWidth;
    private int screenHeight;
    /**
     * Index of the image the actions work on. It starts from the "position" argument and is then
     * updated while the pager scrolls. Share, delete, edit and filter all use it to index
     * LocalPhotoGridFragment.photoPaths, so it has to stay within that list's bounds.
     */
    private int currentPosition;

    private ViewPager viewPager;
    private ImageButton delButton, editButton, beautyButton, shareButton;

    private PhotoPagerAdapter pagerAdapter;

    private Bitmap sourceBitmap, filteredBitmap;

    /**
     * Path of the file the last applyFilter call wrote. It is empty until a filter has run.
     */
    private String newBitmapPath = "";

    /**
     * Created by initFilter in onCreateView, so applyFilter can only run after the view has been
     * created.
     */
    private com.meltavex.filter.FilterRenderer imageFilter;

    private String defaultPin = "123456";

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }
        }

    };

    public void initFilter() {
        // Uses the application context, so getActivity() must be non-null when this is called.
        imageFilter = new com.meltavex.filter.FilterRenderer(getActivity().getApplication());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_pager, container,
                false);

        // The view is inflated with attachToRoot false; if it somehow has a parent anyway, it is
        // detached so the fragment can return it.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        initFilter();
        initViews(view);
        // getArguments() must be non-null. A missing "position" key falls back to the first image.
        currentPosition = getArguments().getInt("position", 0);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Converts 20 dp to pixels. For example, a density of 2.0 gives a 40 px gap between pages.
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 20));
        // The adapter receives the static list itself, so later removals from it change what the
        // pager shows.
        pagerAdapter = new PhotoPagerAdapter(getActivity(),
                LocalPhotoGridFragment.photoPaths);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
                // Updates the cursor on every scroll callback, not only when a page is selected.
                // The buttons therefore act on whatever position the pager last reported.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * Holds the list it was given rather than a copy, so removals from
         * LocalPhotoGridFragment.photoPaths change the page count directly; setImages swaps in a
         * separate list.
         */
        public List images;
        private LayoutInflater inflater;

        PhotoPagerAdapter(Context context, List images) {
            inflater = LayoutInflater.from(context);
            Log.d("lists", "232");
            this.images = images;
        }

        /**
         * Replaces the backing list and calls notifyDataSetChanged. Because getItemPosition
         * returns POSITION_NONE, every page is rebuilt from the new list.
         */
        public void setImages(ArrayList images) {
            this.images = images;
            Log.d("lists", "lllllll");
            notifyDataSetChanged();

            Log.d("lists", "22222");

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page layout that instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            Log.d("美颜", "1");
            Log.d("lists", "33333");
            View imageLayout = inflater.inflate(R.layout.image_page_item, view,
                    false);
            Log.d("美颜", "2");

            Log.d("lists", "4444");
            PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.photoView);
            Log.d("lists", "5555");
            Log.d("美颜", "3");
            imageView.enableZoom();
            Log.d("美颜", "4");
            imageView.enableScale();
            Log.d("美颜", "5");
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);    //图片显示模式
            Log.d("美颜", "6");

            //向photoView中设置图片
            final ProgressBar progressBar = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            // The spinner stays visible until Glide reports success or failure. Both listener
            // callbacks hide it.
            progressBar.setVisibility(View.VISIBLE);

            Log.d("美颜", "7");

            // Both listener methods return false, so Glide still shows the loaded image or the
            // grid_pholder error image. Disk caching is off, so each page load reads the file
            // itself rather than a cached copy.
            Glide.with(LocalPhotoFragment.this.getActivity()).load("file://" + images.get(position))
                    .error(R.mipmap.grid_pholder).listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache,
                                 boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("美颜", "9");
                    return false;
                }

                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);

                    Log.d("美颜", "8");

                    return false;
                }
            }).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(imageView);

            view.addView(imageLayout);

            Log.d("美颜", "10");
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so comparing the view with the key
            // is enough.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returns no saved state, and restoreState ignores whatever it is given, so the adapter
         * keeps no page state of its own across state saving.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place. After
            // notifyDataSetChanged it destroys all pages and re-instantiates them, which picks up
            // deletions and replaced lists.
            return POSITION_NONE;
        }

    }

    /**
     * Caches the screen size and routes all four buttons to this fragment's onClick, which
     * dispatches on the view id.
     */
    private void initViews(View view) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        delButton = (ImageButton) view.findViewById(R.id.local_photo_del);
        editButton = (ImageButton) view.findViewById(R.id.bianji);
        beautyButton = (ImageButton) view.findViewById(R.id.beauty);
        shareButton = (ImageButton) view.findViewById(R.id.local_photo_share);
        delButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);

    }

    /**
     * Decodes the current image at reduced size and runs it through the filter chosen by index. It
     * saves the result as a new JPEG, then reloads the pager from the picture folder and tries to
     * move to the saved file. Everything runs on the calling thread.
     */
    public void applyFilter(int filterIndex) {
        // Create an options object to submit as a parameter 
        BitmapFactory.Options options = new BitmapFactory.Options();
        // We'll sample (meaning we'll take a smaller image which uses less memory) by a factor of 2
        options.inSampleSize = 2;

        // Decode the image file into a Bitmap
        sourceBitmap = BitmapFactory.decodeFile(
                (String) LocalPhotoGridFragment.photoPaths.get(currentPosition),
                options);
        // The argument indexes com.meltavex.filter.FilterType.values(), so it must be between 0 and that
        // array's length minus one.
        filteredBitmap = imageFilter.apply(sourceBitmap, com.meltavex.filter.FilterType.values()[filterIndex]);

        String photoPath = (String) LocalPhotoGridFragment.photoPaths.get(currentPosition);
        Log.d("changeFilter", "changeFilter====" + photoPath);
        // Drops the last four characters, assumed to be the extension, and appends "n.JPG". For
        // example, /x/IMG_1.jpg becomes /x/IMG_1n.JPG. A second run on the same source overwrites
        // that same file.
        newBitmapPath = photoPath.substring(0, photoPath.length() - 4) + "n" + ".JPG";
        saveBitmap(newBitmapPath, filteredBitmap);
        // The pager is fed a fresh folder listing so the new file appears; from here on the
        // adapter no longer tracks LocalPhotoGridFragment.photoPaths.
        ArrayList imagePaths = listImageFiles();
        pagerAdapter.setImages(imagePaths);

        Log.d("meiyan", "newBitmapPath==" + newBitmapPath);
        // The listing holds full paths and newBitmapPath is a full path, so the match is found
        // when the file was saved into the listed folder with an accepted suffix.
        int newBitmapPage = findImageIndex(newBitmapPath, imagePaths);
        Log.d("meiyan", "newBitmapPage==" + newBitmapPage);
        // When no match is found, the pager stays where the rebuilt adapter leaves it.
        if (newBitmapPage == -1) {
            Log.d("meiyan", "111111");
        } else {
            Log.d("meiyan", "222222" + newBitmapPage);
            viewPager.setCurrentItem(newBitmapPage);
        }

    }

    /**
     * Returns the index of the first entry whose path contains name, or -1 when name is null or
     * empty or nothing matches. Using contains rather than equals means an entry that merely
     * includes name as a substring also counts as a match.
     */
    private int findImageIndex(String name, ArrayList newDataList) {
        int index = -1;
        if (!TextUtils.isEmpty
                (name)) {
            Log.d("meiyan", "4444784newDataList" + newDataList);
            for (int i = 0; i < newDataList.size(); i++) {
                if (((String) newDataList.get(i)).contains(name)) {
                    index = i;
                    break;
                }
            }
        } else {
            Log.d("meiyan", "444442" + name);
        }
        return index;
    }

    private ArrayList listImageFiles() {
        // Lists the Pictures/Merlin folder under external storage.
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/Pictures/Merlin/";
        File file = new File(filePath);
        ArrayList imagePathList = new ArrayList();
        if (!file.exists()) {
            // Creates the folder if it does not exist, so the listing below finds an empty folder
            // rather than a missing one.
            file.mkdirs();
        }
        File[] allFiles = file.listFiles();
        // listFiles returns null when the folder cannot be read. In that case an empty list is
        // returned.
        if (allFiles != null) {
            Arrays.sort(allFiles, new FileTimeComparator());
            for (File file2 : allFiles) {
                // The suffix test is case-sensitive and accepts only these four spellings, so a
                // name ending in ".Jpg" or ".jpeg" is skipped.
                if (file2.getPath().endsWith(".jpg") || file2.getPath().endsWith(".png") || file2.getPath().endsWith(".JPG") ||
                        file2.getPath().endsWith(".PNG")) {
                    String imgPath = file2.getPath();
                    Log.d("Path", "路径" + imgPath);
                    imagePathList.add(imgPath);

                }
            }
        }

        return imagePathList;

    }

    //按照最后修改时间排序，最新的文件在前面
    public class FileTimeComparator implements Comparator {

        /**
         * Puts newer files first. For example, with file1 modified at 100 and file2 at 200, it
         * returns 1, so file1 sorts after file2. Equal times return 0.
         */
        public int compareLastModified(File file1, File file2) {
            long time1 = file1.lastModified();
            long time2 = file2.lastModified();
            if (time1 == time2) {
                return 0;
            }
            return (time1 < time2) ? 1 : -1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLastModified((File) lhs, (File) rhs);

        }
    }

    /**
     * Creates the destination file through ImageFileFactory. It then passes the current image
     * path, that destination path and the number 9 to EditImageActivity.a.
     */
    private void openImageEditor() {
        File file = ImageFileFactory.createImageFile();
        String imgPath = (String) LocalPhotoGridFragment.photoPaths
                .get(currentPosition);
        EditImageActivity.a(getActivity(),
                imgPath, file.getAbsolutePath(),
                9);
    }

    /**
     * Any existing file at fileName is deleted first, then the bitmap is written as JPEG at
     * quality 90. Failures are only printed, so the caller continues and lists the folder whether
     * or not the write succeeded.
     */
    private void saveBitmap(String fileName, Bitmap bitmap) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares the image at the current cursor through the share sheet.
            case R.id.local_photo_share://分享
                String path = (String) LocalPhotoGridFragment.photoPaths
                        .get(currentPosition);
                shareImage(path);
                break;
            case R.id.local_photo_del://删除
                // Deletion only happens after the user confirms in this dialog. Touching outside
                // the dialog does not dismiss it.
                final ImageDialog dialog = new ImageDialog(getActivity(),
                        R.style.MyDialogs);// 自定义的dialog style
                dialog.setCanceledOnTouchOutside(false);
                View dialogView = dialog.showLayout(R.layout.dialog_img_delete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout ll_del_sure = (LinearLayout) dialogView.findViewById(R.id.ll_preview_del_sure);//确认删除图片
                LinearLayout ll_del_cancel = (LinearLayout) dialogView.findViewById(R.id.ll_preview_del_cancel);//取消删除图片

                ll_del_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消Dialog
                        dialog.dismiss();
                    }
                });
                ll_del_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定删除Dialog
                        dialog.dismiss();
                        // When only one image is left, its file is deleted, the list is cleared
                        // and the host activity finishes, so the pager is never left with no
                        // pages.
                        if (LocalPhotoGridFragment.photoPaths.size() == 1) {
                            String fileName = (String) LocalPhotoGridFragment.photoPaths.get(0);
                            File file = new File(fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            LocalPhotoGridFragment.photoPaths.clear();
                            getActivity().finish();
                        } else {
                            String path = (String) LocalPhotoGridFragment.photoPaths.get(currentPosition);
                            File file = new File(path);
                            if (file != null) {
                                file.delete();
                            }
                            // Removes the entry at the cursor after deleting its file. If the
                            // removed item was last, the cursor steps back. For example, with 5
                            // images and the cursor at 4, the list shrinks to 4, and 4 equals the
                            // new size, so the cursor becomes 3.
                            LocalPhotoGridFragment.photoPaths.remove(currentPosition);
                            //当前位置为最后一张时前移
                            if (currentPosition == LocalPhotoGridFragment.photoPaths.size()) {
                                currentPosition = currentPosition - 1;
                            }
                        }
                        // Triggers a rebuild of every page, because getItemPosition returns
                        // POSITION_NONE.
                        pagerAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.bianji://编辑
                openImageEditor();
                break;
            case R.id.beauty:
                // Runs the filter at index 22 synchronously, which saves the filtered file, and
                // then finishes the host activity.
                applyFilter(22);

                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Initialises ShareSDK and opens the one-key share sheet for the given file path. SSO
     * authorisation is disabled before the sheet is shown.
     */
    private void shareImage(final String path) {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Sets the image path for the seven listed platform names. Any other platform name leaves
        // the share parameters unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //判断是否是新浪微博
                if (platform.getName().equals("SinaWeibo")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("QQ")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("QZone")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("Wechat")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("WechatMoments")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("Facebook")) {
                    paramsToShare.setImagePath(path);

                } else if (platform.getName().equals("Twitter")) {
                    paramsToShare.setImagePath(path);

                }
            }
        });
        // 设置自定义的外部回调
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // A failure toast is shown for every platform except Wechat and WechatMoments.
                // Each named platform is also logged through DebugLog.
                if (!platform.getName().equals("Wechat") && !platform.getName().equals("WechatMoments")) {
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT)
                            .show();
                }
                //判断是否是新浪微博
                if (platform.getName().equals("SinaWeibo")) {
                    DebugLog.log("333", "SinaWeibo失败");

                }
                else if (platform.getName().equals("QQ")) {
                    DebugLog.log("333", "QQ失败");
                } else if (platform.getName().equals("QZone")) {
                    DebugLog.log("333", "QZone失败");
                } else if (platform.getName().equals("Wechat")) {
                    DebugLog.log("333", "Wechat失败");
                } else if (platform.getName().equals("WechatMoments")) {
                    DebugLog.log("333", "WechatMoments失败");
                } else if (platform.getName().equals("Facebook")) {
                    DebugLog.log("333", "Facebook失败");

                } else if (platform.getName().equals("Twitter")) {
                    DebugLog.log("333", "Twitter失败");

                }

            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap stringObjectHashMap) {

                // Shows a success toast, again skipping Wechat and WechatMoments, then logs the
                // platform name.
                if (!platform.getName().equals("Wechat") && !platform.getName().equals("WechatMoments")) {
                    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT)
                            .show();
                }
                //判断是否是新浪微博
                if (platform.getName().equals("SinaWeibo")) {
                    DebugLog.log("333", "SinaWeibo成功");

                }
                else if (platform.getName().equals("QQ")) {
                    DebugLog.log("333", "QQ成功");
                } else if (platform.getName().equals("QZone")) {
                    DebugLog.log("333", "QZone成功");
                } else if (platform.getName().equals("Wechat")) {
                    DebugLog.log("333", "Wechat成功");
                } else if (platform.getName().equals("WechatMoments")) {
                    DebugLog.log("333", "WechatMoments成功");
                } else if (platform.getName().equals("Facebook")) {
                    DebugLog.log("333", "Facebook成功");

                } else if (platform.getName().equals("Twitter")) {
                    DebugLog.log("333", "Twitter成功");

                }

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Shows a cancel toast, skipping Wechat and WechatMoments in the same way, then
                // logs the platform name.
                if (!platform.getName().equals("Wechat") && !platform.getName().equals("WechatMoments")) {
                    Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT)
                            .show();
                }
                //判断是否是新浪微博
                if (platform.getName().equals("SinaWeibo")) {
                    DebugLog.log("333", "SinaWeibo取消");

                }
                else if (platform.getName().equals("QQ")) {
                    DebugLog.log("333", "QQ取消");
                } else if (platform.getName().equals("QZone")) {
                    DebugLog.log("333", "QZone取消");
                } else if (platform.getName().equals("Wechat")) {
                    DebugLog.log("333", "Wechat取消");
                } else if (platform.getName().equals("WechatMoments")) {
                    DebugLog.log("333", "WechatMoments取消");
                } else if (platform.getName().equals("Facebook")) {
                    DebugLog.log("333", "Facebook取消");

                } else if (platform.getName().equals("Twitter")) {
                    DebugLog.log("333", "Twitter取消");

                }

            }
        });
        // Shows the sheet. The results arrive later through the callback set above.
        oks.show(getActivity());
    }

}
