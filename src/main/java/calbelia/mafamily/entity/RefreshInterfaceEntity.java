/*
 * Holds six int values passed together to the only constructor and exposed through getters and
 * setters.
 */
package calbelia.mafamily.entity;

public class RefreshInterfaceEntity {
    /**
     * No default is applied, so each field holds exactly what the caller passed.
     */
    private int commend;
    private int fence;
    private int policy;
    private int member;
    private int device;
    private int login;

    public int getCommend() {
        return commend;
    }

    public void setCommend(int commend) {
        this.commend = commend;
    }

    public int getFence() {
        return fence;
    }

    public void setFence(int fence) {
        this.fence = fence;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    /**
     * With no no-argument constructor, every instance needs all six ints in the order commend,
     * fence, policy, member, device, login; swapping two compiles without error because all are
     * int.
     */
    public RefreshInterfaceEntity(int commend, int fence, int policy, int member, int device, int login) {
        this.commend = commend;
        this.fence = fence;
        this.policy = policy;
        this.member = member;
        this.device = device;
        this.login = login;
    }
}
