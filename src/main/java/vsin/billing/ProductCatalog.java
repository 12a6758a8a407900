/*
 * Maps billing products between the ProductId enum and a fixed table of store SKU entries, each
 * registered as MANAGED. productOf picks an entry by array position, while toProductId matches the
 * SKU string directly. The array order, the switch indexes and the string chain must therefore
 * change together.
 */
package vsin.billing;

public final class ProductCatalog {

	/**
	 * productOf relies on this order: indexes 0, 1 and 6 to 8 are app SKUs, and 2 to 5 are Google
	 * Play's reserved android.test ids for static test responses.
	 */
	public static final com.android.vending.billing.a.a_2[] products = new com.android.vending.billing.a.a_2[] {
			new com.android.vending.billing.a.a_2(
					"com.vicman.photolab.groupcartoon",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("com.vicman.photolab.groupnew",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("android.test.purchased",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("android.test.canceled",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("android.test.refunded",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("android.test.item_unavailable",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("com.vicman.photolab.animals",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("com.vicman.photolab.backgr",
					com.android.vending.billing.a.b.MANAGED),
			new com.android.vending.billing.a.a_2("com.vicman.photolab.stylized",
					com.android.vending.billing.a.b.MANAGED) };

	public static com.android.vending.billing.a.a_2 productOf(
			ProductId productId) {

		// Stays null for a null id or for any constant not listed in the switch, so callers must
		// handle a null product.
		com.android.vending.billing.a.a_2 product = null;

		if (productId != null) {
			switch (productId) {
			case F_GROUP_CARICATURE:
				product = products[0];
				break;
				
			case F_GROUP_NEW:
				product = products[1];
				break;
				
			case F_GROUP_ANIMALS:
				// Indexes skip 2 to 5, which hold the test SKUs; for example F_GROUP_ANIMALS
				// yields products[6], the "com.vicman.photolab.animals" entry.
				product = products[6];
				break;
				
			case F_GROUP_BACKGROUND_EFFECTS:
				product = products[7];
				break;
				
			case F_GROUP_STYLIZED_EFFECTS:
				product = products[8];
				break;
				
			case F_TEST_PU:
				product = products[2];
				break;
			case F_TEST_CANC:
				product = products[3];
				break;
			case F_TEST_REF:
				product = products[4];
				break;
			case F_TEST_UNA:
				product = products[5];
				break;
			}
		}
		return product;
	}

	/**
	 * Inverse of productOf by string equality: "com.vicman.photolab.backgr" gives
	 * F_GROUP_BACKGROUND_EFFECTS, which productOf maps back to products[7]. The argument must be
	 * non-null, since equals is called on it, and an unknown SKU returns null.
	 */
	public static ProductId toProductId(final String productId) {
		final ProductId result;

		if (productId.equals("com.vicman.photolab.groupcartoon")) {
			result = ProductId.F_GROUP_CARICATURE;
			
		} else if(productId.equals("com.vicman.photolab.groupnew")) {
			result = ProductId.F_GROUP_NEW;
			
		} else if (productId.equals("android.test.purchased")) {
			result = ProductId.F_TEST_PU;
		} else if (productId.equals("android.test.canceled")) {
			result = ProductId.F_TEST_CANC;
		} else if (productId.equals("android.test.refunded")) {
			result = ProductId.F_TEST_REF;
		} else if (productId.equals("android.test.item_unavailable")) {
			result = ProductId.F_TEST_UNA;
		} else if(productId.equals("com.vicman.photolab.animals")) {
			result = ProductId.F_GROUP_ANIMALS;
		} else if(productId.equals("com.vicman.photolab.backgr")) {
			result = ProductId.F_GROUP_BACKGROUND_EFFECTS;
		} else if(productId.equals("com.vicman.photolab.stylized")) {
			result = ProductId.F_GROUP_STYLIZED_EFFECTS;
		}
		else {
			result = null;
		}

		return result;
	}

}
