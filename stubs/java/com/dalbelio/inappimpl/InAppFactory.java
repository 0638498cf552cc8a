package com.dalbelio.inappimpl;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the store's billing plug-in, which is not part of this repository. Billing is
 * enabled but nothing is on sale and nothing is bought: every purchase and consumption answers
 * unpaid.
 */
public class InAppFactory implements IInAppFactory {
	@Override
	public IInApp createImpl(HashMap<String, Object> args) {
		return new UnpaidInApp();
	}

	static class UnpaidInApp extends IInApp {
		private static final String NOT_PAID = "billing is not available";

		@Override
		public boolean isInAppEnabled() {
			return true;
		}

		@Override
		public void retrievePriceList(List<String> prices, long opaque, InAppCallback callback) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("prices", "");
			result.put("opaque", opaque);
			callback.callback(result);
		}

		@Override
		public void retrievePurchases(long opaque, InAppCallback callback) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("items", "");
			result.put("opaque", opaque);
			callback.callback(result);
		}

		@Override
		public void buyInApp(String inAppSKU, long opaque, InAppCallback callback) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("opaque", opaque);
			result.put("receiptString", "");
			result.put("success", false);
			result.put("errorMsg", NOT_PAID);
			callback.callback(result);
		}

		@Override
		public void consumeInApp(String inAppSKU, long opaque, InAppCallback callback) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("opaque", opaque);
			result.put("success", false);
			result.put("errorMsg", NOT_PAID);
			callback.callback(result);
		}
	}
}
