// Replacement for AndroidX Activity's result API (a library not served here); see ComponentActivity.
// The picker is the system photo picker (MediaStore.ACTION_PICK_IMAGES); its answer lists the
// picked items in the result's clip data, or as its data for one item.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultContracts {
    public static class PickVisualMedia {
        public interface VisualMediaType {
            String mimeType();
        }

        public static class ImageAndVideo implements VisualMediaType {
            public static final ImageAndVideo INSTANCE = new ImageAndVideo();

            public String mimeType() {
                return "*/*";
            }
        }
    }

    public static class PickMultipleVisualMedia extends ActivityResultContract<PickVisualMediaRequest, List<Uri>> {
        private final int maxItems;

        public PickMultipleVisualMedia(int maxItems) {
            this.maxItems = maxItems;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(input.getMediaType().mimeType())
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"})
                    .putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return uris;
            }
            if (intent.getClipData() != null) {
                for (int i = 0; i < intent.getClipData().getItemCount() && uris.size() < maxItems; i++) {
                    uris.add(intent.getClipData().getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            return uris;
        }
    }
}
