/*
 * Describes a user collection of blogs and toggles whether one blog belongs to it. doCollect works
 * optimistically. It first flips the local membership flag in CollectionStore, plus FavoriteStore
 * or CollectStore for types 1 and 2, and broadcasts the new state through LocalBroadcastManager.
 * It then sends the collect or uncollect call. A failed or unsuccessful reply restores the
 * previous flags and broadcasts the old state again, while success only shows a localized message.
 * The Parcelable part mirrors field order between the constructor and writeToParcel.
 */
package com.quatelin.models;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.framework.MessageUtils;
import com.quatelin.taipeifoodblogs.CollectStore;
import com.quatelin.taipeifoodblogs.CollectionStore;
import com.quatelin.taipeifoodblogs.CustomApplication;
import com.quatelin.taipeifoodblogs.FavoriteStore;
import com.quatelin.taipeifoodblogs.R;
import com.quatelin.taipeifoodblogs.api.RetrofitHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionModel implements Parcelable {
    public String info;
    public long updated;
    public String title;
    public int blog_cnt;
    public String cover_url;
    public int type;
    public String id;
    public boolean is_private = false;
    public boolean blog_flag = false;

    public CollectionModel() {
    }

    public CollectionModel(Parcel in) {
        info = in.readString();
        updated = in.readLong();
        title = in.readString();
        blog_cnt = in.readInt();
        cover_url = in.readString();
        type = in.readInt();
        id = in.readString();
        // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        is_private = in.readByte() != 0;
        blog_flag = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info);
        dest.writeLong(updated);
        dest.writeString(title);
        dest.writeInt(blog_cnt);
        dest.writeString(cover_url);
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeByte((byte) (is_private ? 1 : 0));
        dest.writeByte((byte) (blog_flag ? 1 : 0));
    }

    public static final Parcelable.Creator<CollectionModel> CREATOR = new Parcelable.Creator<CollectionModel>() {
        @Override
        public CollectionModel createFromParcel(Parcel in) {
            return new CollectionModel(in);
        }

        @Override
        public CollectionModel[] newArray(int size) {
            return new CollectionModel[size];
        }
    };

    /**
     * Toggles the membership of blogId in collection. The relation key joins both ids with an
     * underscore; for example, collection id c9 and blog b42 give c9_b42. That key is used for the
     * store, the broadcast extra and every rollback.
     */
    public static void doCollect(final CollectionModel collection, final String blogId) {
        final String collectRelationKey = collection.id + "_" + blogId;
        // A blog counts as collected only when the key is both stored and flagged. If either check
        // fails, the method takes the add path.
        boolean isCollected = CollectionStore.isStored(collectRelationKey) && CollectionStore.isFlagged(collectRelationKey);
        String broadcastAction = "collect_action";

        // Types 1, 2 and 3 broadcast on favorite_action, and every other type on collect_action.
        // Only types 1 and 2 also update a per-blog store; type 3 changes nothing but the action
        // name.
        if (collection.type == 1 || collection.type == 2 || collection.type == 3) {
            broadcastAction = "favorite_action";
        }
        if (isCollected) {
            // Local state changes before the server call so listeners update at once. The
            // callbacks below undo it if the server does not confirm.
            CollectionStore.setStored(collectRelationKey, false);
            if (collection.type == 1) {
                FavoriteStore.setFlag(blogId, false);
            } else if (collection.type == 2) {
                CollectStore.setFlag(blogId, false);
            }

            // broadcastAction is reassigned above and so is not effectively final. This final copy
            // is what the anonymous callbacks can capture.
            final String _broadcastAction = broadcastAction;
            Intent intent = new Intent(_broadcastAction);
            // The extra is keyed by the relation key and holds the new membership, so receivers
            // read only the keys they track.
            intent.putExtra(collectRelationKey, false);
            LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);

            Call<ApiModels.ServerResponse> request = RetrofitHelper.getService().unCollect(collection.id, blogId);
            request.enqueue(new Callback<ApiModels.ServerResponse>() {
                @Override
                public void onResponse(Call<ApiModels.ServerResponse> call, Response<ApiModels.ServerResponse> response) {
                    ApiModels.ServerResponse result = response.body();
                    // A null body, which Retrofit gives for a non-2xx reply, and a success of
                    // false both fall through to the rollback.
                    if (result != null && result.success) {
                        // The localized template is filled with the collection title.
                        String successText = String.format(CustomApplication.getInstance().getString(R.string.collection_removed_success), collection.title);
                        MessageUtils.showMessage(CustomApplication.getInstance(), successText);
                    } else {
                        // The rollback restores exactly what the removal changed and broadcasts
                        // true, so listeners return to the collected state.
                        CollectionStore.setStored(collectRelationKey, true);
                        if (collection.type == 1) {
                            FavoriteStore.setFlag(blogId, true);
                        } else if (collection.type == 2) {
                            CollectStore.setFlag(blogId, true);
                        }
                        Intent intent = new Intent(_broadcastAction);
                        intent.putExtra(collectRelationKey, true);
                        LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);
                    }
                }

                @Override
                public void onFailure(Call<ApiModels.ServerResponse> call, Throwable t) {
                    // A network or conversion failure gets the same rollback as a refused reply.
                    CollectionStore.setStored(collectRelationKey, true);
                    if (collection.type == 1) {
                        FavoriteStore.setFlag(blogId, true);
                    } else if (collection.type == 2) {
                        CollectStore.setFlag(blogId, true);
                    }
                    Intent intent = new Intent(_broadcastAction);
                    intent.putExtra(collectRelationKey, true);
                    LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);
                }
            });

        } else {
            // The add path mirrors the removal with opposite values: local flags are set to true
            // and broadcast first, then confirmed or rolled back.
            CollectionStore.setStored(collectRelationKey, true);
            if (collection.type == 1) {
                FavoriteStore.setFlag(blogId, true);
            } else if (collection.type == 2) {
                CollectStore.setFlag(blogId, true);
            }

            final String _broadcastAction = broadcastAction;
            Intent intent = new Intent(_broadcastAction);
            intent.putExtra(collectRelationKey, true);
            LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);

            Map<String, String> params = new HashMap<>();
            // Adding sends blog_id in a parameter map, whereas removal passes both ids directly to
            // unCollect.
            params.put("blog_id", blogId);
            Call<ApiModels.ServerResponse> request = RetrofitHelper.getService().collect(collection.id, params);
            request.enqueue(new Callback<ApiModels.ServerResponse>() {
                @Override
                public void onResponse(Call<ApiModels.ServerResponse> call, Response<ApiModels.ServerResponse> response) {
                    ApiModels.ServerResponse result = response.body();
                    if (result != null && result.success) {
                        String successText = String.format(CustomApplication.getInstance().getString(R.string.collection_collect_success), collection.title);
                        MessageUtils.showMessage(CustomApplication.getInstance(), successText);
                    } else {
                        // A refused add reverts to not collected and broadcasts false.
                        CollectionStore.setStored(collectRelationKey, false);
                        if (collection.type == 1) {
                            FavoriteStore.setFlag(blogId, false);
                        } else if (collection.type == 2) {
                            CollectStore.setFlag(blogId, false);
                        }
                        Intent intent = new Intent(_broadcastAction);
                        intent.putExtra(collectRelationKey, false);
                        LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);
                    }
                }

                @Override
                public void onFailure(Call<ApiModels.ServerResponse> call, Throwable t) {
                    // Network failure while adding gets the same revert as a refused reply.
                    CollectionStore.setStored(collectRelationKey, false);
                    if (collection.type == 1) {
                        FavoriteStore.setFlag(blogId, false);
                    } else if (collection.type == 2) {
                        CollectStore.setFlag(blogId, false);
                    }
                    Intent intent = new Intent(_broadcastAction);
                    intent.putExtra(collectRelationKey, false);
                    LocalBroadcastManager.getInstance(CustomApplication.getInstance()).sendBroadcast(intent);
                }
            });
        }
    }
}
