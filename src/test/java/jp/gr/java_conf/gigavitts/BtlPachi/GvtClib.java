package jp.gr.java_conf.gigavitts.BtlPachi;

/** The native stand-in's log of the calls that reached it (stubs/gvt_clib.c). */
class GvtClib {
	/** The calls made since the last read, each as name(arguments), separated by spaces. */
	static native String calls();
}
