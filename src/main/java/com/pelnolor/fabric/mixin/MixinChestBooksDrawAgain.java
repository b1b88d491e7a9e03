package com.pelnolor.fabric.mixin;

import com.pelnolor.item.ModEnchantments;

import java.util.List;

import net.minecraft.class_109;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_47;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Keeps unlock enchantments off stacks that a random enchanting loot function draws from every enchantment
///
/// When the function names its own list of enchantments, its draw is handed back untouched
@Mixin( class_109.class )
public abstract class MixinChestBooksDrawAgain {
	@Shadow @Final private List<class_1887> field_1030;

	/// Hands back the stack from ModEnchantments.withoutUnlocks where it differs from the one drawn
	@Inject( method = "method_522", at = @At( "RETURN" ), cancellable = true, require = 0 )
	private void trmt$drawAgainWithoutUnlocks( class_1799 stack, class_47 context, CallbackInfoReturnable<class_1799> callback ) {
		// A non-empty field_1030 means the function names its own enchantments, and its draw is
		// handed back untouched.
		if ( field_1030 != null && !field_1030.isEmpty() ) return;

		class_1799 drawn = callback.getReturnValue();
		class_1799 again = ModEnchantments.withoutUnlocks( drawn, context.method_294() );
		// The check is by identity: when withoutUnlocks hands back the very stack drawn, the
		// return value is left alone.
		if ( again != drawn ) callback.setReturnValue( again );
	}
}
