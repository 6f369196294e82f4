package cn.jpush.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.data.RichPushEntity;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MessageListAdapter extends ArrayAdapter<RichPushListener> {
    private Context context = null;

    public MessageListAdapter(Context context, int resource, List<RichPushListener> objects) {
        super(context, Integer.MIN_VALUE, objects);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null; // each row is built anew: a recycled row would keep another message's content

        if (view == null) {
            RichPushListener message = getItem(position);

            int pad = SystemUtils.dpToPx(context, 5.0F);

            FrameLayout layout = new FrameLayout(context);

            LinearLayout layout2;

            (layout2 = new LinearLayout(context)).setPadding(pad, pad, pad, pad);
            layout2.setOrientation(LinearLayout.VERTICAL);


            try {
                InputStream inputStream;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream = context.getResources().getAssets().open(strings[0]));

                if (bitmap == null) {
                    throw new RuntimeException(strings[2]);
                }

                layout.setBackgroundDrawable(new NinePatchDrawable(context.getResources(), new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
                inputStream.close();
            } catch (IOException ioException) {

            }


            LinearLayout.LayoutParams params_LW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // head
            LinearLayout layout3_h = new LinearLayout(context);
            layout3_h.setOrientation(LinearLayout.HORIZONTAL);
            layout2.addView(layout3_h, params_LW);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.GREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeFile(((RichPushEntity) message).imageInfo.localPath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            int PADDING = SystemUtils.dpToPx(context, 45.0F);

            layout3_h.addView(imageView, new LinearLayout.LayoutParams(PADDING, PADDING));

            // info
            LinearLayout layout3_W = new LinearLayout(context);
            layout3_W.setOrientation(LinearLayout.VERTICAL);


            //title
            TextView textView_title = new TextView(context);
            textView_title.setTextSize(22);
            textView_title.setSingleLine();
            textView_title.setEllipsize(TruncateAt.END);
            textView_title.setText(message.messageId);
            layout3_W.addView(textView_title);


            //content
            TextView textView = new TextView(context);

            textView.setSingleLine();
            textView.setEllipsize(TruncateAt.END);
            textView.setText(message.content);
            layout3_W.addView(textView);
            LinearLayout.LayoutParams layoutParams_W = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams_W.gravity = Gravity.CENTER_VERTICAL;
            layoutParams_W.leftMargin = SystemUtils.dpToPx(context, 5.0F);
            layoutParams_W.rightMargin = SystemUtils.dpToPx(context, 5.0F);
            layout3_h.addView(layout3_W, layoutParams_W);

            // bottom
            RelativeLayout relativeLayout = new RelativeLayout(context);
            int h_a = SystemUtils.dpToPx(context, 18.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(h_a, h_a);
            LinearLayout star = new LinearLayout(context);
            star.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                ImageView image = new ImageView(context);
                try {
                    InputStream starStream = context.getAssets().open(strings[1]);
                    image.setImageBitmap(BitmapFactory.decodeStream(starStream));
                    starStream.close();
                } catch (IOException ioException) {
                    MessageListAdapter.class.getSimpleName();
                    ioException.getMessage();
                    DebugLog.error();
                }
                star.addView(image, layoutParams);
            }

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            relativeLayout.addView(star, rlp);

            TextView textView_number = new TextView(context);

            RelativeLayout.LayoutParams rlp_lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rlp_lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            relativeLayout.addView(textView_number, rlp_lp);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.topMargin = SystemUtils.dpToPx(context, 5.0F);
            layout2.addView(relativeLayout, layoutParams2);

            FrameLayout.LayoutParams layoutParams_frame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams_frame.gravity = Gravity.CENTER;
            layoutParams_frame.topMargin = SystemUtils.dpToPx(context, 2.0F);
            layoutParams_frame.leftMargin = layoutParams_frame.topMargin;
            layoutParams_frame.bottomMargin = layoutParams_frame.topMargin;
            layoutParams_frame.rightMargin = layoutParams_frame.topMargin;
            layout.addView(layout2, layoutParams_frame);
            view = layout;
        }

        return view;
    }

    private static final String[] strings;

    // strings are stored XOR-obfuscated with a five-value cycle
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 62;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        String[] arrayOfString;

        (arrayOfString = new String[3])[0] = decode("");
        arrayOfString[1] = decode("");
        arrayOfString[2] = decode("");
        strings = arrayOfString;
    }
}
