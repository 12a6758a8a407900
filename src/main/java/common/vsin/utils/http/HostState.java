/*
 * Per-call flag that executeRequest sets on UnknownHostException.
 */
package common.vsin.utils.http;

final class HostState {

    final HttpHelper helper;
    public boolean unknownHost;

    public HostState(final HttpHelper parent) {
        helper = parent;
        unknownHost = false;
    }
}
