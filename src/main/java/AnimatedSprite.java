/**
 * Extends Sprite so a requested animation is remembered. setAnimation stores a non-negative
 * sequence index and its frame time, and setImageSet replays them once an image set with enough
 * sequences arrives. updateAnimation sets animationEnded only for the update in which the base
 * animation finishes or, under loopMode 1, wraps from its last frame back to frame 0.
 */
public final class AnimatedSprite extends Sprite
{
    private int frameTime = -1;
    private int animationIndex = -1;
    int lastFrame = -1;

    boolean animationEnded = false;
    private int prevFrame = -1;

    final void setAnimation(int anim, int time)
    {
        // A zero frame time becomes 1 before it is stored or passed to Sprite.
        if(time == 0)
            time = 1;
        animationEnded = false;
        prevFrame = -1;
        if(anim >= 0)
        {
            animationIndex = anim;
            frameTime = time;
        }

        if(super.imageSet != null)
            super.setAnimation(anim, time);
    }

    AnimatedSprite(Constants image, int x, int y)
    {
        setImageSet(image);
        // The position is stored scaled by 16384 (a shift by 14), so x = 3 is stored as 49152.
        setPosition(x << 14, y << 14);
    }

    AnimatedSprite()
    {
    }

    final void setImageSet(Constants image)
    {
        super.setImageSet(image);

        if(image != null && animationIndex >= 0 && animationIndex < image.getSequenceCount())
            setAnimation(animationIndex, frameTime);
    }

    final boolean isAnimationEnded()
    {
        return animationEnded;
    }

    final void updateAnimation(int elapsed)
    {
        animationEnded = false;
        super.updateAnimation(elapsed);
        if(getAnimation() >= 0)
        {
            if(isAnimationFinished() || (getFrame() == 0 && loopMode == 1 && prevFrame == getFrameCount() - 1))
                animationEnded = true;
        }
        prevFrame = getFrame();
    }

    final void paint()
    {
        // When render flag bit 0x20 is set, drawing goes through GameEngine instead of Sprite.
        if((GameEngine.renderFlags & 0x20) != 0)
        {
            GameEngine.drawSprite(this);
            return;
        }
        super.paint();
    }
}
