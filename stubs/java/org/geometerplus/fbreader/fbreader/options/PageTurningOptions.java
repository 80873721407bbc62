// Stands in for the e-book engine's page turning options (engine not rebuilt here).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLView;

public final class PageTurningOptions {
	public final ZLEnumOption<ZLView.CustomAnimation> CustomAnimation_2 =
			new ZLEnumOption<ZLView.CustomAnimation>("Options", "CustomAnimation", ZLView.CustomAnimation.slide);
}
