// Stand-in for the game's DataFixers: the game's fixer. The stand-in game has had no other data version, so its
// fixer knows no upgrades: data of every kind comes back as it went in.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

public final class DataFixers {
    private static final Schema SCHEMA = new Schema();
    private static final DataFixer FIXER = new DataFixer() {
        @Override
        public Schema getSchema(int key) {
            return SCHEMA;
        }

        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            return input;
        }
    };

    private DataFixers() {}

    public static DataFixer getDataFixer() {
        return FIXER;
    }
}
