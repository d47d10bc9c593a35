// Stand-in for Minecraft 1.20.1 (not the real game): first person, third person back or front.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false), THIRD_PERSON_BACK(false, false), THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson, mirrored;

    CameraType(boolean firstPerson, boolean mirrored) { this.firstPerson = firstPerson; this.mirrored = mirrored; }

    public boolean m_90612_() { return firstPerson; }
    public boolean isMirrored() { return mirrored; }
    public CameraType next() { return values()[(ordinal() + 1) % values().length]; }
}
