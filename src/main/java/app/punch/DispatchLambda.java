package app.punch;

import android.app.Activity;
import android.app.Application;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * The kind selects the behaviour, and the target must match it. Kinds 0 and 1 need a Function0. Any
 * other kind needs an androidx.lifecycle.ViewModelStoreOwner, or the cast throws ClassCastException.
 */
public final class DispatchLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind; public final Object target;

    public DispatchLambda(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        // Kinds 0 and 1 forward to a wrapped callback; any other kind builds the saved-state view model
        switch (this.kind) { case 1: { ((kotlin.jvm.functions.Function0) obj).invoke(); break; } case 0: { ((kotlin.jvm.functions.Function0) obj).invoke(); break; } default: { androidx.lifecycle.ViewModelStoreOwner owner = (androidx.lifecycle.ViewModelStoreOwner) obj; Intrinsics.checkNotNullParameter(owner, "<this>"); androidx.lifecycle.ViewModelProvider.Factory factory = new androidx.lifecycle.ViewModelProvider.NewInstanceFactory(); androidx.lifecycle.ViewModelStore store = owner.getViewModelStore(); androidx.lifecycle.viewmodel.CreationExtras extras = androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE; if (owner instanceof androidx.lifecycle.HasDefaultViewModelProviderFactory) { Activity activity = (androidx.activity.ComponentActivity) (androidx.lifecycle.HasDefaultViewModelProviderFactory) owner; extras = new androidx.lifecycle.viewmodel.MutableCreationExtras(androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE); Application application = activity.getApplication(); Map map = extras.getMap$lifecycle_viewmodel_release(); if (application != null) { map.put(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, activity.getApplication()); } map.put(androidx.lifecycle.SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, activity); map.put(androidx.lifecycle.SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, activity); if (activity.getIntent() != null && activity.getIntent().getExtras() != null) { map.put(androidx.lifecycle.SavedStateHandleSupport.DEFAULT_ARGS_KEY, activity.getIntent().getExtras()); } } return (androidx.lifecycle.SavedStateHandlesVM) new androidx.lifecycle.ViewModelProvider(store, factory, extras).get("androidx.lifecycle.internal.SavedStateHandlesVM", androidx.lifecycle.SavedStateHandlesVM.class); } }
        // Only kinds 0 and 1 reach this return. The default branch returns the view model instead,
        // so the result type depends on kind.
        return unit;
    }
}
