package androidx.lifecycle.runtime;

/**
 * Resource ids used by the lifecycle runtime library.
 */
public final class R {
    public static final class id {
        public static final int view_tree_lifecycle_owner = 2131100543;

        private id() { }
    }

    private R() { }
}
