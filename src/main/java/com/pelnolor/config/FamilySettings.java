package com.pelnolor.config;

import com.pelnolor.erosion.CostCurve;
import com.pelnolor.surface.SurfaceFamily;

/**
 * How one surface family wears and heals, as its {@code families.<key>} heading
 * reads. {@link TrmtConfig#family} hands out the live copy, which Faithful Mode
 * writes over for the families it runs.
 */
public final class FamilySettings {

    /** How many worn stages the surface passes through before it sinks. */
    public int stages;
    /** How many stages each pixel of sinking takes. */
    public int layersPerDepth;
    /** The least wear a stage takes before it moves on. */
    public float thresholdMin;
    /** The most wear a stage takes before it moves on. */
    public float thresholdMax;
    /** How the wear a stage takes rises along the chain. */
    public CostCurve costCurve;
    /** The most stages one step's wear moves a square on. */
    public float maxWear;
    /** The families the surface wears through to at the end of its chain, by key. */
    public String[] wearsThroughTo;
    /** In-game days a worn stage waits untouched before it heals a stage. */
    public double healDaysPerStage;
    /** How many pixels the surface sinks at most. */
    public int maxSinkPixels;
    /** The pattern its worn pictures are drawn in. */
    public String wearPattern;

    FamilySettings(int stages, int layersPerDepth, float thresholdMin, float thresholdMax, CostCurve costCurve,
                   double healDaysPerStage, int maxSinkPixels, String wearPattern, String... wearsThroughTo) {
        this.stages = stages;
        this.layersPerDepth = layersPerDepth;
        this.thresholdMin = thresholdMin;
        this.thresholdMax = thresholdMax;
        this.costCurve = costCurve;
        this.maxWear = 1.0F;
        this.wearsThroughTo = wearsThroughTo;
        this.healDaysPerStage = healDaysPerStage;
        this.maxSinkPixels = maxSinkPixels;
        this.wearPattern = wearPattern;
    }

    /** A fresh copy of what the family ships with. */
    public static FamilySettings shipped(SurfaceFamily family) {
        switch (family) {
            case GRASS:
                return new FamilySettings(4, 2, 4.0F, 8.0F, CostCurve.SOD, 2.0, 4, "grass", SurfaceFamily.DIRT.key());
            case DIRT:
                return new FamilySettings(4, 2, 6.0F, 10.0F, CostCurve.SETTLE, 3.0, 4, "dirt");
            case SAND:
                return new FamilySettings(3, 2, 2.0F, 4.0F, CostCurve.SETTLE, 1.0, 4, "sand_trodden");
            case GRAVEL:
                return new FamilySettings(3, 2, 6.0F, 10.0F, CostCurve.PACK, 4.0, 3, "gravel_parted");
            case STONE:
                return new FamilySettings(3, 1, 40.0F, 60.0F, CostCurve.GLAZE, 30.0, 0, "crack");
            case COBBLE:
                return new FamilySettings(3, 1, 30.0F, 50.0F, CostCurve.GLAZE, 20.0, 0, "cobble_polished");
            case NETHER:
                return new FamilySettings(3, 2, 8.0F, 12.0F, CostCurve.PACK, 6.0, 2, "nether_charred");
            case END:
                return new FamilySettings(3, 1, 20.0F, 30.0F, CostCurve.GLAZE, 10.0, 1, "end_bleached");
            case SNOW:
                return new FamilySettings(3, 2, 1.0F, 2.0F, CostCurve.PACK, 0.5, 6, "snow_packed");
            case ICE:
                return new FamilySettings(3, 1, 10.0F, 16.0F, CostCurve.GLAZE, 8.0, 0, "ice_scuffed");
            case FLESH:
                return new FamilySettings(4, 2, 3.0F, 5.0F, CostCurve.SOD, 2.0, 4, "flesh");
            case TAINT:
                return new FamilySettings(4, 2, 3.0F, 5.0F, CostCurve.SOD, 4.0, 4, "taint");
            case SCULK:
                return new FamilySettings(4, 2, 6.0F, 10.0F, CostCurve.SOD, 5.0, 2, "sculk");
            case CLOUD:
                return new FamilySettings(3, 2, 1.0F, 2.0F, CostCurve.FLAT, 0.5, 6, "cloud");
            default:
                // Leaves and plants are trampled, not worn in stages: only their thresholds count.
                return new FamilySettings(1, 1, 2.0F, 3.0F, CostCurve.FLAT, 1.0, 0, "smooth");
        }
    }
}
