/*
 * Builds each row of a message list entirely in code, with no layout resource. A row is a card
 * with a nine-patch background read from an asset. Its header holds a square icon decoded from the
 * message's local image file, next to a column showing the message id and content. Below that is a
 * bar with three star images from a second asset on the left and a text view on the right. getView
 * builds the whole tree on every call, using the Context saved by the constructor and asset names
 * from a static table that the class initializer fills before any row can be built.
 */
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
        // The resource argument is ignored. getView is overridden and never inflates anything, so
        // the id handed to ArrayAdapter is not used by getView.
        super(context, Integer.MIN_VALUE, objects);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null; // each row is built anew: a recycled row would keep another message's content

        // view is always null at this point, so this branch runs on every call and convertView is
        // never reused.
        if (view == null) {
            RichPushListener message = getItem(position);

            // 5 dp is converted to pixels once here and used as equal padding on all four sides of
            // the row's vertical column.
            int pad = SystemUtils.dpToPx(context, 5.0F);

            FrameLayout layout = new FrameLayout(context);

            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setPadding(pad, pad, pad, pad);
            rowLayout.setOrientation(LinearLayout.VERTICAL);


            // Background: the asset named by strings[0] is decoded and wrapped as a nine-patch
            // using the bitmap's own chunk. If the asset can't be opened, the IOException is
            // swallowed and the card has no background. If decoding yields null, the
            // RuntimeException thrown with strings[2] is not an IOException, so it escapes
            // getView.
            try {
                InputStream inputStream = context.getResources().getAssets().open(strings[0]);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                if (bitmap == null) {
                    throw new RuntimeException(strings[2]);
                }

                layout.setBackgroundDrawable(new NinePatchDrawable(context.getResources(), new NinePatch(bitmap, bitmap.getNinePatchChunk(), null)));
                inputStream.close();
            } catch (IOException ioException) {

            }


            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // head
            LinearLayout headLayout = new LinearLayout(context);
            headLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.addView(headLayout, wrapParams);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.GREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every list item must be a RichPushEntity with a non-null imageInfo, or this line
            // throws. decodeFile returns null for a missing or undecodable file, and then only the
            // green background shows.
            Bitmap bitmap = BitmapFactory.decodeFile(((RichPushEntity) message).imageInfo.localPath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            int iconSize = SystemUtils.dpToPx(context, 45.0F);

            // Fixed 45×45 dp slot; CENTER_CROP fills the square whatever the image's aspect ratio.
            headLayout.addView(imageView, new LinearLayout.LayoutParams(iconSize, iconSize));

            // info
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);


            //title
            TextView titleView = new TextView(context);
            titleView.setTextSize(22);
            titleView.setSingleLine();
            titleView.setEllipsize(TruncateAt.END);
            // The title line shows the message id, limited to one line and cut with an ellipsis at
            // the end.
            titleView.setText(message.messageId);
            infoLayout.addView(titleView);


            //content
            TextView contentView = new TextView(context);

            contentView.setSingleLine();
            contentView.setEllipsize(TruncateAt.END);
            contentView.setText(message.content);
            infoLayout.addView(contentView);
            // The text column is centred vertically against the 45 dp icon, with 5 dp gaps on its
            // left and right.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.gravity = Gravity.CENTER_VERTICAL;
            infoParams.leftMargin = SystemUtils.dpToPx(context, 5.0F);
            infoParams.rightMargin = SystemUtils.dpToPx(context, 5.0F);
            headLayout.addView(infoLayout, infoParams);

            // bottom
            RelativeLayout relativeLayout = new RelativeLayout(context);
            int starSize = SystemUtils.dpToPx(context, 18.0F);
            LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
            LinearLayout star = new LinearLayout(context);
            star.setOrientation(LinearLayout.HORIZONTAL);
            // Each of the three stars opens and decodes the strings[1] asset separately. On an
            // IOException the empty ImageView is still added, so the bar always has three 18 dp
            // slots.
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
                star.addView(image, starParams);
            }

            RelativeLayout.LayoutParams starLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            starLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            relativeLayout.addView(star, starLayoutParams);

            // This text view is anchored to the right edge and vertically centred, opposite the
            // stars, which are pinned to the left edge.
            TextView numberView = new TextView(context);

            RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            numberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            numberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            relativeLayout.addView(numberView, numberParams);

            // The bottom bar spans the full row width and sits 5 dp below the header.
            LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParams.topMargin = SystemUtils.dpToPx(context, 5.0F);
            rowLayout.addView(relativeLayout, bottomParams);

            // The card fills the parent's width. All four margins copy the 2 dp top margin, so the
            // card is inset evenly on every side.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            frameParams.topMargin = SystemUtils.dpToPx(context, 2.0F);
            frameParams.leftMargin = frameParams.topMargin;
            frameParams.bottomMargin = frameParams.topMargin;
            frameParams.rightMargin = frameParams.topMargin;
            layout.addView(rowLayout, frameParams);
            // The FrameLayout, not the inner column, is the row handed back to the list.
            view = layout;
        }

        return view;
    }

    /**
     * Three strings are read by getView: index 0 is the background asset, 1 is the star asset, and
     * 2 is the message for a failed background decode.
     */
    private static final String[] strings;

    // strings are stored XOR-obfuscated with a five-value cycle
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, cycling 103, 97, 82,
        // 8, 62. For example, index 7 gives 7 % 5 = 2, so key 82. Because XOR undoes itself,
        // running the output through again returns the input. interning makes equal results share
        // one instance.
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
        // Runs once at class load. The array has exactly three slots, so getView's indices must
        // stay within 0 to 2.
        String[] arrayOfString;

        (arrayOfString = new String[3])[0] = decode("");
        arrayOfString[1] = decode("");
        arrayOfString[2] = decode("");
        strings = arrayOfString;
    }
}
