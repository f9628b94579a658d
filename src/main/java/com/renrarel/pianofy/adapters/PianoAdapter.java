/*
 * RecyclerView adapter that lists pianos as three kinds of row: user pianos with play, edit and
 * delete buttons, a preinstalled piano with only a play button, and a final "add new" row stored
 * as a null entry that setPianos appends. Edits and deletions run on the app's disk executor,
 * reached through the Pianofy application object. Tapping play builds a pending intent and shows
 * the interstitial ad when one is loaded. onAdClosed then starts that stored intent, so it must
 * only be called after a play tap has stored one.
 */
package com.renrarel.pianofy.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.renrarel.pianofy.Pianofy;
import com.renrarel.pianofy.R;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.enums.IntentExtras;
import com.renrarel.pianofy.ui.AddPianoActivity;
import com.renrarel.pianofy.ui.PianoActivity;
import com.renrarel.pianofy.ui.dialog.EditPianoDialog;
import com.renrarel.pianofy.util.MyFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PianoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder to choose
     * the layout and holder.
     */
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_PREINSTALLED_ITEM = 3;
    private static final int VIEW_TYPE_ADD_NEW = 1;
    private List<PianoEntity> pianos;
    private Context context;
    private InterstitialAd ad;
    /**
     * Intent built by the most recent play tap, kept so onAdClosed can start it after the ad; it
     * stays null until the first tap.
     */
    private Intent pendingPianoIntent;

    public PianoAdapter(Context context, InterstitialAd ad) {
        this.context = context;
        this.ad = ad;
        this.pianos = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // The null "add new" entry gets Long.MAX_VALUE, which no int piano id can equal, so its id
        // never clashes with a real piano's id.
        if (pianos.get(position) == null) {
            return Long.MAX_VALUE;
        }
        return pianos.get(position).getPianoId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class created here decides which instanceof branch of onBindViewHolder binds
        // the row.
        switch (viewType) {
            case VIEW_TYPE_ADD_NEW:
                View addPianoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_piano_item, parent, false);
                return new AddPianoViewHolder(addPianoView);
            case VIEW_TYPE_ITEM:
                View pianoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.piano_item, parent, false);
                return new PianoViewHolder(pianoView);
            case VIEW_TYPE_PREINSTALLED_ITEM:
                View preinstalledPianoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.preinstalled_piano_item, parent, false);
                return new PreinstalledPianoViewHolder(preinstalledPianoView);
            default:
                //TODO: Default viewholder pls
                return new PianoViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PianoAdapter.PianoViewHolder) {
            PianoViewHolder pianoHolder = ((PianoViewHolder) holder);
            PianoEntity pianoEntity = pianos.get(position);

            // The HQ icon uses GONE rather than INVISIBLE, so it takes no space in rows for pianos
            // that are not high quality.
            pianoHolder.highQuality.setVisibility(pianoEntity.isHighQuality() ? View.VISIBLE : View.GONE);
            pianoHolder.pianoName.setText(pianoEntity.getPianoName());
            pianoHolder.playPiano.setOnClickListener(v -> startPianoActivity(pianoEntity.getPianoId()));
            pianoHolder.pianoSettings.setOnClickListener(v -> {
                EditPianoDialog dialogFragment = new EditPianoDialog(pianoEntity);
                // On confirm, the same entity object that was handed to the dialog is saved with
                // updatePiano on the disk executor, keeping the database write off the main
                // thread.
                dialogFragment.setConfirmListener(() -> {
                    ((Pianofy) context.getApplicationContext()).getAppExecutors().diskIO().execute(() -> {
                        ((Pianofy) context.getApplicationContext()).getDatabase().pianoDao().updatePiano(pianoEntity);
                    });
                });
                // This cast requires the adapter's context to be an AppCompatActivity.
                dialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "EditPianoDialogFragment");
            });
            pianoHolder.deletePiano.setOnClickListener(v -> {
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.baseline_delete_white_48)
                        .setTitle("Delete " + pianoEntity.getPianoName() + "?")
                        .setMessage("Do you really want to delete this piano?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            dialog.dismiss();
                            // A non-cancelable progress dialog stays up while the files and the
                            // database row are removed.
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage("Deleting sounds...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            ((Pianofy) context.getApplicationContext()).getAppExecutors().diskIO().execute(() -> {
                                // The piano's sound files are deleted before its database row, and
                                // the progress dialog is dismissed only after both steps.
                                MyFileUtils.deleteRecursive(new File(pianoEntity.getFileLocation()));
                                ((Pianofy) context.getApplicationContext()).getRepository().deletePiano(pianoEntity.getPianoId());
                                progressDialog.dismiss();
                            });

                        })
                        .setNegativeButton("No", (dialog, which) -> {

                        }).show();
            });
        } else if (holder instanceof PianoAdapter.PreinstalledPianoViewHolder) {
            PreinstalledPianoViewHolder pianoHolder = ((PreinstalledPianoViewHolder) holder);
            PianoEntity pianoEntity = pianos.get(position);

            pianoHolder.pianoName.setText(pianoEntity.getPianoName());
            pianoHolder.playPiano.setOnClickListener(v -> startPianoActivity(pianoEntity.getPianoId()));
        } else if (holder instanceof PianoAdapter.AddPianoViewHolder) {
            ((AddPianoViewHolder) holder).addPiano.setOnClickListener(v -> {
                ((Pianofy) context.getApplicationContext()).getAppExecutors().diskIO().execute(() -> {
                    Intent toAddPiano = new Intent(context, AddPianoActivity.class);
                    context.startActivity(toAddPiano);
                });

            });
        }
    }

    public void onAdClosed() {
        // Starts the intent stored by the latest startPianoActivity call; before any play tap this
        // is null.
        context.startActivity(pendingPianoIntent);
    }

    private void startPianoActivity(int pianoId) {
        pendingPianoIntent = new Intent(context, PianoActivity.class);
        pendingPianoIntent.putExtra(IntentExtras.PIANO_ID, pianoId);
        // With no ad loaded, the piano screen opens at once; otherwise the intent waits in
        // pendingPianoIntent for onAdClosed.
        if (ad.isLoaded()) {
            ad.show();
        } else {
            context.startActivity(pendingPianoIntent);
        }
    }

    @Override
    public int getItemCount() {
        return pianos.size();
    }

    @Override
    public int getItemViewType(int position) {
        PianoEntity piano = pianos.get(position);
        // A null entry marks the "add new" row, and the preinstalled piano is recognised only by
        // its id matching Generic.PREINSTALLED_PIANO_ID.
        if (piano == null) {
            return VIEW_TYPE_ADD_NEW;
        } else if (piano.getPianoId() == Generic.PREINSTALLED_PIANO_ID) {
            return VIEW_TYPE_PREINSTALLED_ITEM;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * The given list is kept by reference and modified in place. A null is appended unless the
     * last item is already null, so [A, B] becomes [A, B, null] with 3 items, and passing the same
     * list again adds nothing more. A null argument leaves the current list unchanged.
     */
    public void setPianos(List<PianoEntity> pianos) {
        if (pianos != null) {
            this.pianos = pianos;
            // A trailing null entry stands for the "add new piano" item
            if (this.pianos.isEmpty() || this.pianos.get(this.pianos.size() - 1) != null) {
                this.pianos.add(null);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for the final "add new" row, which has only the add button.
     */
    private class AddPianoViewHolder extends RecyclerView.ViewHolder {

        public ImageButton addPiano;

        public AddPianoViewHolder(View view) {
            super(view);

            addPiano = view.findViewById(R.id.add_piano);
        }
    }

    /**
     * Its view references are looked up once, when the row is inflated; onBindViewHolder replaces
     * their text and click listeners on every bind, so a recycled row never keeps the previous
     * piano's handlers.
     */
    public static class PianoViewHolder extends RecyclerView.ViewHolder {

        TextView pianoName;
        ImageButton playPiano;
        ImageButton pianoSettings;
        ImageButton deletePiano;
        ImageView highQuality;

        public PianoViewHolder(View view) {
            super(view);

            pianoName = view.findViewById(R.id.piano_name);
            playPiano = view.findViewById(R.id.play_piano);
            pianoSettings = view.findViewById(R.id.piano_settings);
            deletePiano = view.findViewById(R.id.delete_piano);
            highQuality = view.findViewById(R.id.hq_icon);
        }
    }

    public static class PreinstalledPianoViewHolder extends RecyclerView.ViewHolder {
        TextView pianoName;
        ImageButton playPiano;

        public PreinstalledPianoViewHolder(View view) {
            super(view);

            pianoName = view.findViewById(R.id.piano_name);
            playPiano = view.findViewById(R.id.play_piano);
        }
    }
}
