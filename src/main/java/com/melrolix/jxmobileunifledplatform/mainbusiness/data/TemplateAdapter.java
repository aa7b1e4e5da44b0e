/*
 * Feeds a RecyclerView from a list of TemplateEntity objects, using each entity's template type as
 * the view type. onCreateViewHolder inflates template_1 through template_7 into the matching
 * holder class and wires that holder's "more" click to the adapter's listener; any other type gets
 * template_empty. onBindViewHolder casts the holder back using the same type and binds the entity
 * at that position together with the activity and compactMode. The listener is read at click time,
 * so it may be set before or after holders exist.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Stored as given, not copied, so changes to the caller's list reach the adapter; RecyclerView
     * redraws them only after a notify call.
     */
    private List<TemplateEntity> templates;

    private OnTemplateClickListener itemClickListener;
    /**
     * Fixed at construction and passed as the third argument of every bind call.
     */
    private boolean compactMode;

    public TemplateAdapter(Activity activity, List<TemplateEntity> templateEntities,
                           boolean compactMode) {
        this.activity = activity;
        this.templates = templateEntities;
        inflater = LayoutInflater.from(activity);

        this.compactMode = compactMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TemplateViewHolder viewHolder;
        // viewType 即模板类型，1~7 对应 template_1~template_7
        switch (viewType) {
            case 1:
                // The listener forwards the clicked view and entity. Because itemClickListener is
                // read at click time, clicks do nothing until setOnTemplateClickListener is
                // called, and a later call still applies to holders already created.
                viewHolder = new TemplateImageTextHolder(
                        inflater.inflate(R.layout.template_1, parent, false));
                ((TemplateImageTextHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 2:
                // All seven cases wire the same forwarding listener and differ only in holder
                // class and layout.
                viewHolder = new TemplateFourImageHolder(
                        inflater.inflate(R.layout.template_2, parent, false));
                ((TemplateFourImageHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 3:
                viewHolder = new TemplateShareHolder(
                        inflater.inflate(R.layout.template_3, parent, false));
                ((TemplateShareHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 4:
                viewHolder = new TemplateFourAdHolder(
                        inflater.inflate(R.layout.template_4, parent, false));
                ((TemplateFourAdHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 5:
                viewHolder = new TemplateTwoAdHolder(
                        inflater.inflate(R.layout.template_5, parent, false));
                ((TemplateTwoAdHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 6:
                viewHolder = new AdvertiseTemplateHolder(
                        inflater.inflate(R.layout.template_6, parent, false));
                ((AdvertiseTemplateHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            case 7:
                viewHolder = new GoodsTemplateHolder(
                        inflater.inflate(R.layout.template_7, parent, false));
                ((GoodsTemplateHolder) viewHolder).setOnMoreClickListener(
                        new BaseTemplateHolder.OnMoreClickListener() {
                            @Override
                            public void onMoreClick(View v, TemplateEntity templateEntity) {
                                if (itemClickListener != null) {
                                    itemClickListener.onTemplateClick(v, templateEntity);
                                }
                            }
                        });
                break;
            default:
                // Types outside 1 to 7 get the empty holder with no click listener, and
                // onBindViewHolder leaves it unbound.
                viewHolder = new EmptyTemplateHolder(
                        inflater.inflate(R.layout.template_empty, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The type is read again from the entity at this position. The casts hold because
        // RecyclerView only binds a holder to positions whose view type matches the one it was
        // created for.
        int localType = getItemViewType(position);
        switch (localType) {
            case 1:
                TemplateImageTextHolder textHolder = (TemplateImageTextHolder) holder;
                textHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 2:
                TemplateFourImageHolder fourImageHolder = (TemplateFourImageHolder) holder;
                fourImageHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 3:
                TemplateShareHolder shareHolder = (TemplateShareHolder) holder;
                shareHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 4:
                TemplateFourAdHolder fourAdHolder = (TemplateFourAdHolder) holder;
                fourAdHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 5:
                TemplateTwoAdHolder twoAdHolder = (TemplateTwoAdHolder) holder;
                twoAdHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 6:
                AdvertiseTemplateHolder cacheAdHolder = (AdvertiseTemplateHolder) holder;
                cacheAdHolder.bind(activity, templates.get(position), compactMode);
                break;
            case 7:
                GoodsTemplateHolder goodsHolder = (GoodsTemplateHolder) holder;
                goodsHolder.bind(activity, templates.get(position), compactMode);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the template type doubles as the view type, RecyclerView recycles holders only
        // among items of the same template.
        return templates.get(position).getTemplateType();
    }

    /**
     * Replaces any earlier listener; passing null turns off click forwarding from every holder.
     */
    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the view that the holder passed to onMoreClick and the entity that holder is bound
     * to.
     */
    public interface OnTemplateClickListener {
        void onTemplateClick(View view, TemplateEntity templateEntity);
    }
}
