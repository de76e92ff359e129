package androidx.lifecycle.viewmodel.savedstate;

/**
 * Resource ids used by the saved-state view model library.
 */
public final class R {
    public static final class id {
        public static final int view_tree_saved_state_registry_owner = 2131100544;
        public static final int view_tree_view_model_store_owner = 2131100545;

        private id() { }
    }

    private R() { }
}
