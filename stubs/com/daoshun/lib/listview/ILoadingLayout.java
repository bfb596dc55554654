// Small replacement of the maker's in-house pull-to-refresh list (com.daoshun.lib), written from the app's callers.
package com.daoshun.lib.listview;

/**
 * The pull header as the callers see it: only its last-updated label can be set.
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
