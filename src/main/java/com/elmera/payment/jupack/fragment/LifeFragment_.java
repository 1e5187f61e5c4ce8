package com.elmera.payment.jupack.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LifeFragment that binds its view fields and click handlers. Create it through
 * builder() so the bindings run.
 */
public final class LifeFragment_
        extends LifeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register with this fragment's own notifier. The previous notifier is put back
        // afterwards so later registrations do not land on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups in those windows
        // never reach a stale view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_life only when LifeFragment itself supplied no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_life, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so findViewById returns null once the view is torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after super.onViewCreated, so the content view already exists
        // for the lookups.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and that view then gets no click
        // listener.
        comments = (LinearLayout) hasViews.findViewById(R.id.comments);
        tvTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        gift = (LinearLayout) hasViews.findViewById(R.id.gift);
        groupBuy = (LinearLayout) hasViews.findViewById(R.id.groupBuy);
        redPacket = (LinearLayout) hasViews.findViewById(R.id.redPacket);
        telephoneRecharge = (LinearLayout) hasViews.findViewById(R.id.telephoneRecharge);
        sst = (LinearLayout) hasViews.findViewById(R.id.sst);
        fullWallet = (LinearLayout) hasViews.findViewById(R.id.fullWallet);
        if (groupBuy != null) {
            groupBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.groupBuy();
                }
            });
        }
        if (fullWallet != null) {
            fullWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.fullWallet();
                }
            });
        }
        if (comments != null) {
            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.comments();
                }
            });
        }
        if (redPacket != null) {
            redPacket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.redPacket();
                }
            });
        }
        if (telephoneRecharge != null) {
            telephoneRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.telephoneRecharge();
                }
            });
        }
        if (gift != null) {
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.gift();
                }
            });
        }
        if (sst != null) {
            sst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LifeFragment_.this.sst();
                }
            });
        }
        {
            // initView runs last, after every field and listener is set.
            initView();
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LifeFragment> {
        @Override
        public LifeFragment build() {
            LifeFragment_ fragment_ = new LifeFragment_();
            // args holds what the builder collected. As fragment arguments it is kept when the
            // fragment is re-created.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
